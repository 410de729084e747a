/*
 * Takes the id of a camera that is not yet online, typed in or scanned from a QR code, and passes
 * it on to AddDeviceNetworkInfo for the voice connection step. The id must be non-empty and at
 * least 32 characters long. It is handed over through chuango.putCache under
 * "add_device_voice_id". When the later screen ends with result code 3, this screen also sets 3
 * and closes.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.ToastUtil;

import java.util.Locale;

public class AddNewDeviceActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private Button btn_scan_offline_qr,btn_offline_voice_connect;
	private Button btn_offline_device;
	private EditText  et_input_offline_device_id;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_offline_device);
		init();
		
	}
	
	private void init(){
		btn_scan_offline_qr=(Button)findViewById(R.id.btn_scan_offline_qr);
		
		btn_offline_voice_connect=(Button)findViewById(R.id.btn_offline_voice_connect);
		
		btn_offline_device=(Button)findViewById(R.id.btn_offline_device);
		btn_scan_offline_qr.setOnClickListener(this);
		btn_offline_voice_connect.setOnClickListener(this);
		
		btn_offline_device.setOnClickListener(this);
		//文本框设置
		
		et_input_offline_device_id = (EditText) findViewById(R.id.et_input_offline_device_id);
		et_input_offline_device_id.setOnFocusChangeListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_offline_device:
				finish();
				break;
			case R.id.btn_scan_offline_qr:
				// Cleared first, so a cancelled scan leaves the field empty.
				et_input_offline_device_id.setText("");//clear
				Intent intent = new Intent(context, QRCodeCaptureActivity.class);
				intent.putExtra("type", 0x0A03);
				startActivityForResult(intent ,0x0A03);
				break;
			case R.id.btn_offline_voice_connect:{
				String device_id = et_input_offline_device_id.getText().toString().trim();
				if(!TextUtils.isEmpty(device_id)){
					if (device_id.length() >= 32) {
						chuango.putCache("add_device_voice_id", device_id);
						// Launched through context with request code 3; the result code that
						// onActivityResult checks is also 3.
						context.startActivityForResult(new Intent(context, AddDeviceNetworkInfo.class), 3);
					}else{
						ToastUtil.showToast(R.string.wrong_id);
					}
				}else{
					ToastUtil.showToast(R.string.add_device_input_id);
				}
				break;
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x0A03 matches the scanner launch above; scanned ids are upper-cased with Locale.US.
		if ((requestCode == 0x0A03) && (resultCode == QRCodeCaptureActivity.RESULT_QRCODE)) {
			String id = data.getStringExtra("qrcode").toUpperCase(Locale.US);
			et_input_offline_device_id.setText(id);
			et_input_offline_device_id.requestFocus();//设置文本框获取焦点
		}else if(resultCode == 3 ){
			  setResult(3);
			  finish();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasF) {
		
	}
	
}
