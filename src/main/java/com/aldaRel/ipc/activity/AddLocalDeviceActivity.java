/*
 * Lets the user add a camera to the signed-in account by its id, taken from a LAN search, scanned
 * from a QR code or typed in. onCreate wires the views and registers a session error handler, then
 * starts Connection.searchLanDevice. The DeviceResultHandler callbacks fill the pull-to-refresh
 * list, and tapping a row copies its id into the input field. Confirming sends session.deviceAdd
 * with a default name: a string resource plus a number one higher than the largest one kept in
 * GlobalPrefs. The platformResultHandler callbacks show the outcome and, on success, save that
 * number, while the request ids LANDEVICE and ADD_DEVICE_NOW tell the two kinds of callback apart.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.LocalDeviceAdapter;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.aldaRel.ipc.view.PullToRefreshListView;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDeviceInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 局域网
 */

public class AddLocalDeviceActivity extends BaseActivity implements DeviceResultHandler, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, platformResultHandler,View.OnFocusChangeListener {

	/**
	 * Request id of the LAN search; onSuccess(DeviceResult) checks it again.
	 */
	private final int LANDEVICE = 1;
	/**
	 * Request id of deviceAdd; the platform callbacks check it.
	 */
	public final int ADD_DEVICE_NOW = 2;

	private Button btn_online_device, btn_online_ok, btn_scan_online_qr,
			btn_search_device_refreash;
	private ProgressBar propro;
	private LocalDeviceAdapter adapter;
	private LinkedList snList;
	private PullToRefreshListView lv_lan_device_list;
	private TextView tv_no_device;
	private boolean isCh;
	private View layout_add_device_lan_searching;
	private Session session;
	public String DEVIDE_DEFAULT_NAME;
	/**
	 * Static so that setEditText can reach it; it points at the field of whichever instance last
	 * ran init.
	 */
	private static EditText et_input_online_device_id;
	/**
	 * Number chosen for the pending add's default name; onClick sets it, success stores it, and
	 * failure takes it back down by one.
	 */
	private int bbig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_online_device);
		init();
		searchLocalDevice();

	}

	private void init() {
		DEVIDE_DEFAULT_NAME = getResources().getString(R.string.love_watch);
		propro = (ProgressBar) findViewById(R.id.propro);
		tv_no_device = (TextView) findViewById(R.id.tv_no_device);
		btn_search_device_refreash = (Button) findViewById(R.id.btn_search_device_refreash);
		btn_scan_online_qr = (Button) findViewById(R.id.btn_scan_online_qr);
		btn_online_ok = (Button) findViewById(R.id.btn_online_ok);
		btn_online_device = (Button) findViewById(R.id.btn_online_device);
		layout_add_device_lan_searching = findViewById(R.id.layout_add_device_lan_searching);
		btn_search_device_refreash.setOnClickListener(this);
		btn_scan_online_qr.setOnClickListener(this);
		btn_online_ok.setOnClickListener(this);
		btn_online_device.setOnClickListener(this);
		et_input_online_device_id = (EditText) findViewById(R.id.et_input_online_device_id);
		et_input_online_device_id.setOnFocusChangeListener(this);
		lv_lan_device_list = (PullToRefreshListView) findViewById(R.id.lv_lan_device_list);
		lv_lan_device_list.setOnItemClickListener(this);
		// Focus goes to the OK button, so the id field is not focused on entry.
		btn_online_ok.requestFocus();
		session = Velravik.getSession();
		// Without a session no error listener is registered, and the OK button later only shows
		// the timeout toast.
		if (session != null) {
			// The listener is kept in sessionErrorListener as well as registered; each state picks
			// a message for OffLine.forceOfflineShow, and 0 is passed if the state matches none of
			// the three.
			session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {
						@Override
						public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
							propro.setVisibility(View.INVISIBLE);
							int message_popup_window = 0;
							if (state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) { // 帐号被迫下线
								message_popup_window = R.string.force_offline;

							} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.expire) { // 会话过期，重新登录
								message_popup_window = R.string.force_offline_expire;
								// On expiry a re-login is requested with empty handlers, so its
								// outcome is not acted on here.
								session.userReLogin(0, null, null,
										new platformResultHandler() {

											@Override
											public void onSuccess(
													PlatformResult result) {

											}

											@Override
											public void onOtherFailure(
													PlatformResult result,
													HttpException e) {

											}

											@Override
											public void onCommandExecFailure(
													PlatformResult result,
													int errorCode) {

											}
										});

							} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) { // 网络错误，无法建立连接
								message_popup_window = R.string.force_offline_off;
							}
							OffLine.forceOfflineShow(context,
									message_popup_window);
						}
					});
		}
		String locale = Locale.getDefault().getLanguage();
		// Only for Chinese does the name number stay unpadded; see onClick.
		if ("zh".equals(locale)) {
			isCh = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's rows are the device id strings gathered in onSuccess.
		String deviceid = (String) lv_lan_device_list
				.getItemAtPosition(position);
		et_input_online_device_id.setText(deviceid);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_online_device:
			finish();
			break;
		// Placing default before the later cases does not change matching; it runs only when no
		// case matches.
		default:
			break;
		case R.id.btn_search_device_refreash:
			searchLocalDevice();
			break;

		case R.id.btn_scan_online_qr:
			et_input_online_device_id.setText("");// 清空EditText
			Intent intent = new Intent(context, QRCodeCaptureActivity.class);
			intent.putExtra("type", 0x0A03);
			startActivityForResult(intent, 0x0A03);
			break;

		case R.id.btn_online_ok: {
			String device_id = et_input_online_device_id.getText().toString()
					.trim();
			if (TextUtils.isEmpty(device_id)) {
				ToastUtil.showToast(R.string.add_device_input_id);
				break;
			}
			// Ids shorter than 32 characters are rejected before any request is sent.
			if (device_id.length() >= 32) {
				propro.setVisibility(View.VISIBLE);
				String numberList = GlobalPrefs.getPreferences(this)
						.getDeviceNameNumber();
				// Example: a stored "[3, 7, 5]" gives 7, so bbig is 8; a non-Chinese name gets
				// "08" and a Chinese one "8", giving DEVIDE_DEFAULT_NAME + "08".
				bbig = getDeviceNameNumber(numberList) + 1;
				String numTi = "";
				if (!isCh) {
					// Only one-digit numbers are padded, so 12 stays "12".
					if (bbig < 10) {
						numTi = "0";
					}
				}
				String device_likeName = numTi + bbig;
				if (session != null) {
					// The result arrives in this activity's platformResultHandler methods with
					// request id ADD_DEVICE_NOW.
					session.deviceAdd(ADD_DEVICE_NOW, device_id, DEVIDE_DEFAULT_NAME
							+ device_likeName, this);
				} else {
					propro.setVisibility(View.INVISIBLE);
					ToastUtil.showToast(R.string.video_play_connect_timeout);
				}
			} else {
				ToastUtil.showToast(R.string.wrong_id);
			}

			break;
		}
		}
	}

	/**
	 * 获得设备已命名的最大数量
	 * 
	 * @param numberList
	 */
	private int getDeviceNameNumber(String numberList) {
		// Finds the largest number in a bracketed, comma-separated string by stripping the
		// brackets, splitting on commas, parsing each trimmed piece and sorting; empty or null
		// input gives 0. Example: "[8,]" becomes "8,", and the split yields only "8" because
		// trailing empty strings are dropped, so the result is 8.
		int length = 0;
		if (!TextUtils.isEmpty(numberList)) {
			if (numberList.contains("[")) {
				numberList = numberList.replace("[", "");
			}
			if (numberList.contains("]")) {
				numberList = numberList.replace("]", "");
			}
			String[] str_nums = numberList.split(",");
			int[] arr = new int[str_nums.length];
			for (int i = 0; i < arr.length; i++) {
				// Empty or single-space pieces, as in ", ,", count as 0; any other non-numeric
				// piece makes parseInt throw.
				if (str_nums[i].equals("") || str_nums[i].equals(" ")) {
					arr[i] = 0;
				} else {
					arr[i] = Integer.parseInt(str_nums[i].trim());
				}
			}
			// Sorting ascending puts the largest value last.
			Arrays.sort(arr);
			if (arr.length > 0)
				length = arr[arr.length - 1];
		}
		return length;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x0A03 is the same request code used to launch the scanner in onClick; only a
		// RESULT_QRCODE result fills the field.
		if ((requestCode == 0x0A03) && (resultCode == QRCodeCaptureActivity.RESULT_QRCODE)) {
			// Scanned ids are upper-cased with Locale.US, so the result does not depend on the
			// device language.
			String id = data.getStringExtra("qrcode")
					.toUpperCase(Locale.US);
			et_input_online_device_id.setText(id);
			et_input_online_device_id.requestFocus();
		}
	}

	/**
	 * 搜索数据
	 */
	private void searchLocalDevice() {
		// Hides the list and the empty message and shows the searching layout until onSuccess or
		// onFailure replaces it.
		tv_no_device.setVisibility(View.INVISIBLE);
		lv_lan_device_list.setVisibility(View.INVISIBLE);
		layout_add_device_lan_searching.setVisibility(View.VISIBLE);
		Connection.searchLanDevice(LANDEVICE, AddLocalDeviceActivity.this);

	}

	@Override
	public void onSuccess(DeviceResult result) {
		SearchLanDeviceResult device_result = (SearchLanDeviceResult) result;
		// Results for other requests or commands are ignored.
		if (device_result.getRequestId() == LANDEVICE
				&& device_result.getRequestCommand() == DeviceCmd.searchLanDevice) {
			List<LanDeviceInfo> lanDeviceList = device_result.getDeviceList();
			// Each search builds a fresh list and adapter, so earlier results are dropped.
			snList = new LinkedList();
			if (lanDeviceList.size() != 0){
				tv_no_device.setVisibility(View.INVISIBLE);
				lv_lan_device_list.setVisibility(View.VISIBLE);
				for (LanDeviceInfo camera : lanDeviceList) {
					snList.add(camera.getDeviceId());
				}
				adapter = new LocalDeviceAdapter(context, snList);
				lv_lan_device_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				layout_add_device_lan_searching.setVisibility(View.GONE);
			} else {
				layout_add_device_lan_searching.setVisibility(View.GONE);
				tv_no_device.setVisibility(View.VISIBLE);
				lv_lan_device_list.setVisibility(View.INVISIBLE);
			}

			// Ends the pull-to-refresh indicator only while the list is visible; the empty branch
			// has hidden it.
			if (lv_lan_device_list.isShown())
				lv_lan_device_list.onRefreshComplete();

		}
	}

	public static void setEditText(String t) {
		et_input_online_device_id.setText(t);
	}

	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		layout_add_device_lan_searching.setVisibility(View.GONE);
		tv_no_device.setVisibility(View.VISIBLE);
		lv_lan_device_list.setVisibility(View.INVISIBLE);
		// A failure reuses the empty-message view with a request-failed text.
		tv_no_device.setText(getResources().getString(R.string.request_fail));
	}

	@Override
	public void onSuccess(PlatformResult result) {
		propro.setVisibility(View.INVISIBLE);
		if (result.getRequestId() == ADD_DEVICE_NOW
				&& result.getRequestCommand() == PlatformCmd.deviceAdd) {
			ToastUtil.showToast(R.string.add_device_add_success);
			List<String> nameNumber = new ArrayList<String>();
			// For bbig 8 the list prints as "[8,]", the format getDeviceNameNumber reads back;
			// putDeviceNameNumber receives only this one number.
			nameNumber.add(bbig + ",");
			GlobalPrefs.getPreferences(context).putDeviceNameNumber(
					nameNumber.toString());
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		propro.setVisibility(View.INVISIBLE);
		// When OffLine.forceOffline returns true, nothing else is done for this error.
		if (OffLine.forceOffline(context, errorCode)) {

		} else if (result.getRequestId() == ADD_DEVICE_NOW
				&& result.getRequestCommand() == PlatformCmd.deviceAdd) {
			LogUtil.i("iii", "AddOnlineDeviceActivity-Failure->" + errorCode);
			// Undoes the +1 taken in onClick and never goes below 0.
			if (bbig > 0)
				bbig--;
			// Each listed code only selects a toast message; any other code gets the generic
			// failure toast.
			switch (errorCode) {
			case 1215:
				ToastUtil.showToast(R.string.main_video_device_offline);
				break;
			case 1211:
			case 203:
				ToastUtil.showToast(R.string.add_device_not_exist);
				break;
			case 210:
			case 1210:
			case 1207:
				ToastUtil.showToast(R.string.add_device_other_add);
				break;
			case 1208:
				ToastUtil.showToast(R.string.add_device_not_exist);
				break;
			case 204:
			case 1213:
				ToastUtil.showToast(R.string.add_device_id_already_have);
				break;

			default:
				ToastUtil.showToast(R.string.add_device_add_fail);
				break;
			}

		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		propro.setVisibility(View.INVISIBLE);
		ToastUtil.showToast(R.string.add_device_add_fail);
		// Transport failures roll back the number the same way onCommandExecFailure does.
		if (bbig > 0)
			bbig--;
	}

	@Override
	public void onFocusChange(View v, boolean hasF) {
	}

	@Override
	public void onRefresh() {
		// Pulling the list down runs the same search as the refresh button.
		searchLocalDevice();
	}
}
