/*
 * Shows devices of one GetType in a pull-to-refresh list. getDeviceList stores the type and sends
 * one deviceGetList request for page 1 of 20. onSuccess puts the returned list in a new adapter,
 * asks MainActivity to addRealContent and ends the refresh animation. Pull-to-refresh and the
 * "update_get_list" broadcast both empty the list and ask again with the stored type. onResume
 * hooks session errors to an offline message.
 */
package com.aldaRel.ipc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.adapter.DeviceListAdapter;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.aldaRel.ipc.view.PullToRefreshListView;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.DeviceGetListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.LinkedList;
import java.util.List;

/**
 * 分组
 * @ClassName: FragmentRealTimeDivide
 */
public class FragmentRealTimeDivide extends BaseFragment implements platformResultHandler,
		PullToRefreshListView.OnRefreshListener{

	/**
	 * Request id passed to deviceGetList; each callback checks both this id and the deviceGetList
	 * command before acting, so replies to other requests on the same handler are ignored.
	 */
	private final int GET_DEVICE_LIST = 1;

	private PullToRefreshListView lv_device_list;
	private Session session;
	private View ly_loading_list;
	private List<Device> deviceList = new LinkedList<Device>();
	private DeviceListAdapter adapter;
	/** The kind of list last asked for; a refresh asks for it again. */
	private GetType getType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_real_time, container, false);
		init(view);

		// No request is sent here, so the spinner stays up until a getDeviceList reply, a failure
		// or a missing session hides it.
		ly_loading_list.setVisibility(View.VISIBLE);
		deviceList.clear();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws any list already shown when the fragment comes back to the front.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The session is fetched again on each resume so the error listener is set on the current
		// session.
		session = Velravik.getSession();
		if(session != null) {
			session.setOnSessionErrorListener(new Session.OnSessionErrorStateListener() {
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState errorState) {
					ly_loading_list.setVisibility(View.INVISIBLE);

					// Stays 0 for any error state other than the three checked below.
					int code = 0;
					if (errorState == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {
						code = R.string.force_offline;
					}else if(errorState == Session.OnSessionErrorStateListener.SessionErrorState.expire) {
						code = R.string.force_offline_expire;

						// On expiry the expire message is shown straight away at the end of this
						// method, and a fresh login is also tried; its success does nothing, and
						// either failure shows the expire message again.
						session.userReLogin(0, null, null,new platformResultHandler() {
							@Override
							public void onSuccess(PlatformResult result) {

							}
							@Override
							public void onOtherFailure(PlatformResult result, HttpException e) {
								OffLine.forceOfflineShow(context,R.string.force_offline_expire);
							}
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorcode) {
								OffLine.forceOfflineShow(context,R.string.force_offline_expire);
							}
						});

					}else if(errorState == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) {
						code = R.string.force_offline_off;
					}

					OffLine.forceOfflineShow(context,code);
				}
			});
		}
	}

	private void init(View view) {
		session = Velravik.getSession();

		ly_loading_list = view.findViewById(R.id.ly_loading_list);
		lv_device_list = (PullToRefreshListView) view.findViewById(R.id.lv_device_list);
		lv_device_list.setOnRefreshListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("update_get_list");
		// Registered on the context for each created view and unregistered in onDestroyView, so
		// the two must stay paired.
		context.registerReceiver(mRefreshBroadcastReceiver, filter);
	}

	public void getDeviceList(GetType type) {
		getType = type;
		if (session != null) {
			LogUtil.i("iii", "realtime-------getDeviceList---type---->"+type);
			// Always page 1 with 20 entries; no later pages are requested, so devices past the
			// first 20 are not listed.
			session.deviceGetList(GET_DEVICE_LIST, type, 1, 20, this);
		} else {
			// Without a session nothing is requested and the current rows stay as they are.
			ly_loading_list.setVisibility(View.INVISIBLE);
		}
	}

	// 广播：更新设备列表。
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the spinner, empties the list and asks for it again.
			if (intent.getAction().equals("update_get_list")) {
				ly_loading_list.setVisibility(View.VISIBLE);
				if (deviceList != null)
					deviceList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getDeviceList(getType);
			}
		}
	};

	@Override
	public void onSuccess(PlatformResult result) {
		// 获取列表品返回
		if (result.getRequestId() == GET_DEVICE_LIST&& result.getRequestCommand() == PlatformCmd.deviceGetList) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			DeviceGetListResult ret = (DeviceGetListResult) result;
			// The field now refers to the list from the result, so later clear() calls act on that
			// list.
			deviceList = ret.getDeviceList();

			// getActivity returns null once the fragment is detached, so the call to MainActivity
			// is skipped then.
			MainActivity ra = (MainActivity) getActivity();
			LogUtil.i("iii", "IPC----device---list-->"+deviceList.size());
			if(ra != null) {
				ra.addRealContent();
			}

			adapter = new DeviceListAdapter(context, deviceList);
			lv_device_list.setAdapter(adapter);

			// The refresh header is only closed while the list is on screen.
			if(lv_device_list.isShown()){
				lv_device_list.onRefreshComplete();
			}
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorResaon) {
		LogUtil.i("iii", "realTime---ExecFailure---code--->"+errorResaon);
		// When OffLine.forceOffline returns true for this code, the spinner and the rows are left
		// as they are.
		if(!OffLine.forceOffline(context, errorResaon)) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			if (result.getRequestId() == GET_DEVICE_LIST&& result.getRequestCommand() == PlatformCmd.deviceGetList) {
				ToastUtil.showToast(R.string.login_get_device_list_fail);

				if(adapter != null) {
					// On a command failure the old rows are removed, unlike onOtherFailure, which
					// keeps them.
					adapter.clearList();
					adapter.notifyDataSetChanged();
				}
				if(lv_device_list.isShown()){
					lv_device_list.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, final HttpException exception) {
		LogUtil.i("iii", "realTime---onOtherFailure---onOtherFailure--->");
		if (result.getRequestId() == GET_DEVICE_LIST&& result.getRequestCommand() == PlatformCmd.deviceGetList) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			ToastUtil.showToast(R.string.connect_fail);
			if(lv_device_list.isShown()){
				lv_device_list.onRefreshComplete();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in init.
		context.unregisterReceiver(mRefreshBroadcastReceiver);
		deviceList.clear();
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Empties the rows at once so the spinner is not shown over stale devices.
		deviceList.clear();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ly_loading_list.setVisibility(View.VISIBLE);
		getDeviceList(getType);
	}
}
