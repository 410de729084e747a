/*
 * Loads the user's own devices and then the devices shared with them into one pull-to-refresh
 * list. getAllDevice asks for page 1 of 30 MINE devices; that reply is appended and triggers a
 * request for page 1 of 20 SHARE_WITH_ME devices. The second reply is appended, hides the spinner,
 * and either builds the adapter or shows the add-device button when nothing came back. It then
 * saves the numbers found in matching device names to GlobalPrefs. Refresh clears the list and
 * restarts the chain, and onDestroyView destroys each device's connection.
 */
package com.aldaRel.ipc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.adapter.DeviceListAdapter;
import com.aldaRel.ipc.preference.GlobalPrefs;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FragmentRealTimeTogether extends BaseFragment implements platformResultHandler,
		PullToRefreshListView.OnRefreshListener{

	/**
	 * Ids for the two chained steps; onSuccess uses them to decide whether to send the second
	 * request or to show the result.
	 */
	private final int GET_MINE_DEVICE_LIST = 1;
	private final int GET_SHARE_DEVICE_LIST = 2;

	private View ly_loading_list; // 加载进度。
	private Button iv_add_device; 
	private Session session;
	private PullToRefreshListView lv_device_list;
	private List<Device> deviceList = new LinkedList<Device>();
	private DeviceListAdapter adapter;

	/**
	 * True only when the default locale language is "zh"; chooses whether two or three leading
	 * characters are cut from a device name.
	 */
	private boolean isCh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_real_time, container, false);
		init(view);

		ly_loading_list.setVisibility(View.VISIBLE);
		deviceList.clear();
		// Unlike a plain view setup, creating the view starts the load at once.
		getAllDevice();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			// An empty list on return shows the add-device button again.
			if(adapter.getCount() == 0 && iv_add_device != null) {
				iv_add_device.setVisibility(View.VISIBLE);
			}
		}

		session = Velravik.getSession();
		if(session != null) {
			session.setOnSessionErrorListener(new Session.OnSessionErrorStateListener() {
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState errorState) {
					ly_loading_list.setVisibility(View.INVISIBLE);

					int code = 0;
					if (errorState == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {
						code = R.string.force_offline;
					}else if(errorState == Session.OnSessionErrorStateListener.SessionErrorState.expire) {
						code = R.string.force_offline_expire;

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

		iv_add_device = (Button) view.findViewById(R.id.iv_add_device);
		ly_loading_list = view.findViewById(R.id.ly_loading_list);
		lv_device_list = (PullToRefreshListView) view.findViewById(R.id.lv_device_list);
		lv_device_list.setOnRefreshListener(this);

		String lang = Locale.getDefault().getLanguage();
		if ("zh".equals(lang)) {
			isCh = true;
		}

		// The cast assumes the hosting context is MainActivity, which then opens the add-device
		// screen.
		iv_add_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)context).addDeviceFragment();
			}
		});
	}

	/**
	 * 获取全部设备列表
	 */
	public void getAllDevice() {
		if (session != null) {
			// First step: page 1, up to 30 of the user's own devices.
			session.deviceGetList(GET_MINE_DEVICE_LIST, GetType.MINE, 1, 30, this);
		} else {
			ly_loading_list.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		if (result.getRequestId() == GET_MINE_DEVICE_LIST&& result.getRequestCommand() == PlatformCmd.deviceGetList) {
			List<Device> devices = new LinkedList<Device>();
			DeviceGetListResult ret = (DeviceGetListResult) result;
			devices = ret.getDeviceList();
			// Appends rather than replaces, so deviceList must be empty before a chain starts;
			// onCreateView and onRefresh clear it first.
			deviceList.addAll(devices);
			// The shared list is only asked for after the first step succeeds; if the first step
			// fails, the chain stops in the failure callbacks.
			session.deviceGetList(GET_SHARE_DEVICE_LIST, GetType.SHARE_WITH_ME, 1, 20, this);
		} else if (result.getRequestId() == GET_SHARE_DEVICE_LIST) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			List<Device> devices = new LinkedList<Device>();
			MainActivity ra = (MainActivity) getActivity();
			if(ra != null) {
				ra.addRealContent();
			}
			DeviceGetListResult ret = (DeviceGetListResult) result;
			devices = ret.getDeviceList();
			deviceList.addAll(devices);
			LogUtil.i("iii", "deviceList.size-------------->"+deviceList.size());

			// With devices a new adapter is set; with none, the button is shown and any earlier
			// adapter is left in place.
			if (deviceList != null&&deviceList.size() > 0) {
				adapter = new DeviceListAdapter(context, deviceList);
				lv_device_list.setAdapter(adapter);
			} else if(deviceList != null && deviceList.size() == 0) {
				iv_add_device.setVisibility(View.VISIBLE);
			}

			if(lv_device_list.isShown()){
				lv_device_list.onRefreshComplete();
			}

			// Collects the numeric suffix of each name that starts with the love_watch string.
			// Example with isCh true and a 4-character name: substring(2) keeps the last two
			// characters, and if they are "12" the entry "12," is added.
			if(deviceList != null && deviceList.size() > 0) {
				List<String> nameNumber = new ArrayList<String>();
				for (Device dev : deviceList) {//得到编号
					String deviceName = dev.getLikeName();
					if(deviceName.startsWith(chuango.getString(R.string.love_watch))) {
						if(isCh){
							if(deviceName.length() > 2) {
								String number;
								number = deviceName.substring(2);

								if (isNum(number)) {
									nameNumber.add(number + ",");
								}
							}
						} else {
							if(deviceName.length() > 3) {
								String number;
								number = deviceName.substring(3);

								if (isNum(number)) {
									nameNumber.add(number + ",");
								}
							}
						}

						// Saved inside the loop after every matching name, so the last save holds
						// all numbers found so far. Example: entries "3," and "12," are stored as
						// "[3,, 12,]", the List toString form.
						GlobalPrefs.getPreferences(context).putDeviceNameNumber(nameNumber.toString());
					}
				}
				LogUtil.i("iii", "nameNumber---~~~~~~~~~~~~~>"+nameNumber.toString());
			}

		}

	}

	/**
	 * Matches an optional sign followed by digits with an optional fraction, or by a fraction
	 * alone: "12", "-3.5" and ".5" match, while "1a" and "1." do not.
	 */
	public boolean isNum(String number) {
		String rx = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";
		return number.matches(rx);
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorResaon) {
		LogUtil.i("iii", "realTime---ExecFailure---code------>"+errorResaon);
		if(!OffLine.forceOffline(context, errorResaon)) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			// A failure at either step ends the chain; rows already shown are cleared.
			if (result.getRequestId() == GET_MINE_DEVICE_LIST || result.getRequestId() == GET_SHARE_DEVICE_LIST) {
				ToastUtil.showToast(R.string.login_get_device_list_fail);
				if(adapter != null) {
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
	public void onOtherFailure(PlatformResult result, final HttpException exception){
		LogUtil.i("iii", "realTime---onOtherFailure---onOtherFailure--->");
		// Network-level failure of either step: only a toast, and existing rows stay.
		if (result.getRequestId() == GET_MINE_DEVICE_LIST || result.getRequestId() == GET_SHARE_DEVICE_LIST) {
			ly_loading_list.setVisibility(View.INVISIBLE);
			ToastUtil.showToast(R.string.connect_fail);
			if(lv_device_list.isShown()){
				lv_device_list.onRefreshComplete();
			}
		}
	}

	@Override
	public void onDestroyView() {
		for(Device dev : deviceList) {
			// Each listed device's connection is destroyed before the list is emptied, so no
			// device keeps a connection after the view is gone.
			dev.getConnection().destroy(0, null);
		}
		deviceList.clear();
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		deviceList.clear();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ly_loading_list.setVisibility(View.VISIBLE);
		// Hidden during the reload; the second reply shows it again if the list comes back empty.
		iv_add_device.setVisibility(View.INVISIBLE);
		getAllDevice();
	}
}
