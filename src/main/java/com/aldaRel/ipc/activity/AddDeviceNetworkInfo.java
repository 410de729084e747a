/*
 * Collects the Wi-Fi name and password that a device will be configured with. The name starts as
 * the SSID the phone is currently on, and it can be replaced by one picked on AddDeviceWifiList,
 * which hands it back through the shared cache under wifi_name_click. The next step stores the
 * name and password in the cache for AddDeviceVoiceConnectActivity to read and then waits for its
 * result. A result of 3 is passed up, and this screen closes.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.Constant;

/**
 * 
 * ClassName: AddDeviceNetworkInfo 
 * @Description: 添加设备连wifi->输入wifi密码
 */
public class AddDeviceNetworkInfo extends BaseActivity implements View.OnClickListener {
	private Button btn_net_back, btn_add_device_wifi_name_del, btn_add_device_wifi_pass_del, btn_add_net_next_step;
	private View rl_get_wifi_list, ly_show_pass;
	private EditText et_add_device_wifi_pass;
	private TextView et_add_device_wifi_name;
	private CheckBox cb_show_pass;
	private TextView tv_connect_wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_network_info);
		init();
	}

	private void init() {
		rl_get_wifi_list = findViewById(R.id.rl_get_wifi_list);
		ly_show_pass = findViewById(R.id.ly_show_pass);
		et_add_device_wifi_name = (TextView) findViewById(R.id.et_add_device_wifi_name);
		tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);
		et_add_device_wifi_pass = (EditText) findViewById(R.id.et_add_device_wifi_pass);
		Typeface font = Typeface.SANS_SERIF;
		et_add_device_wifi_pass.setTypeface(font);
		btn_net_back = (Button) findViewById(R.id.btn_net_back);
		btn_add_device_wifi_name_del = (Button) findViewById(R.id.btn_add_device_wifi_name_del);
		btn_add_device_wifi_pass_del = (Button) findViewById(R.id.btn_add_device_wifi_pass_del);
		btn_add_net_next_step = (Button) findViewById(R.id.btn_add_net_next_step);
		cb_show_pass = (CheckBox) findViewById(R.id.cb_show_pass);
		ly_show_pass.setOnClickListener(this);
		btn_net_back.setOnClickListener(this);
		rl_get_wifi_list.setOnClickListener(this);
		et_add_device_wifi_name.setOnClickListener(this);
		btn_add_device_wifi_name_del.setOnClickListener(this);
		btn_add_device_wifi_pass_del.setOnClickListener(this);
		btn_add_net_next_step.setOnClickListener(this);
		// When START_FROM_SYSTEM_SET is on, the heading switches to the wifi_set text.
		if (Constant.START_FROM_SYSTEM_SET) {
			tv_connect_wifi.setText(this.getResources().getString(R.string.wifi_set));
		}

		et_add_device_wifi_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the password field has text, and it is
				// hidden with GONE when the field is empty.
				int visible = s.length() > 0 ? View.VISIBLE : View.GONE;
				btn_add_device_wifi_pass_del.setVisibility(visible);
			}
		});
		this.setWifiName();
	}

	public boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	private void setWifiName() {
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String name = info.getSSID();
		// getSSID wraps a readable name in double quotes, so "Home" with quotes becomes Home; a
		// name without quotes is kept as it is.
		if (name.contains("\"")) {
			name = name.replace("\"", "");
		}
		et_add_device_wifi_name.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_net_back:
			finish();
			break;
		case R.id.rl_get_wifi_list:
		case R.id.et_add_device_wifi_name:
			Intent intent = new Intent(this, AddDeviceWifiList.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_add_device_wifi_pass_del:
			et_add_device_wifi_pass.setText("");
			break;
		case R.id.ly_show_pass:
			// A click anywhere on the row flips the checkbox by hand and then switches the input
			// type between visible and masked password.
			cb_show_pass.setChecked(cb_show_pass.isChecked() ? false : true);
			if (cb_show_pass.isChecked()) {
				et_add_device_wifi_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				et_add_device_wifi_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// After the input type changes, the cursor is put back at the end of the password
			// text.
			CharSequence text = et_add_device_wifi_pass.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.btn_add_net_next_step:
			String ssid = et_add_device_wifi_name.getText().toString();
			String wifi_pass = et_add_device_wifi_pass.getText().toString();
			// AddDeviceVoiceConnectActivity reads both entries without removing them, so they stay
			// available if that screen opens again.
			chuango.putCache("add_device_voice_wifi_name", ssid);
			if (TextUtils.isEmpty(wifi_pass)) {
				chuango.putCache("add_device_voice_wifi_pass", "");
			} else {
				chuango.putCache("add_device_voice_wifi_pass", wifi_pass);
			}
			Intent intent1 = new Intent(this, AddDeviceVoiceConnectActivity.class);
			startActivityForResult(intent1, 3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 paired with result 2 takes the picked name, and the removing form of
		// getCache consumes it.
		if (requestCode == 1 && resultCode == 2) {
			String clickName = (String) chuango.getCache("wifi_name_click");
			et_add_device_wifi_name.setText(clickName);
		} else if (resultCode == 3) {// 手动声波配置
			setResult(3);
			finish();
		}
	}
}
