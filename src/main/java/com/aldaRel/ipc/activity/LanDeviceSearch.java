/*
 * Starts a local network device search when the screen is created and lists the device IDs that
 * are found. Tapping one stores that ID in the shared cache under "lan_device_item" and returns
 * result code 1002 to the caller. onSuccess fills the list and hides the searching layout, while
 * onFailure hides it and shows a toast.
 */
package com.aldaRel.ipc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.LocalDeviceAdapter;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDeviceInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;

import java.util.LinkedList;
import java.util.List;

/**
 * 局域网设备的扫描界面
 */
public class LanDeviceSearch extends BaseActivity implements DeviceResultHandler,AdapterView.OnItemClickListener{

	private ListView lv_lan_device;
	private LinkedList snList;
	private LocalDeviceAdapter adapter;
	private View layout_add_device_lan_searching;
	/**
	 * Request id passed to searchLanDevice and checked in onSuccess to match the reply to this
	 * search.
	 */
	private final int LANDEVICE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lan_device_search);
		init();
	}
	
	private void init(){
		lv_lan_device = (ListView) findViewById(R.id.lv_lan_device);
		layout_add_device_lan_searching = findViewById(R.id.layout_add_device_lan_searching);
		Connection.searchLanDevice(LANDEVICE, this);
		lv_lan_device.setOnItemClickListener(this);
	}

	@Override
	public void onSuccess(DeviceResult result) {
		
		// The cast assumes that every success reply reaching this handler is a
		// SearchLanDeviceResult.
		SearchLanDeviceResult device_result = (SearchLanDeviceResult)result;	
		if ( device_result.getRequestId() == LANDEVICE && device_result.getRequestCommand() == DeviceCmd.searchLanDevice ) {
			List<LanDeviceInfo> lanDeviceList = device_result.getDeviceList();
			//用来存放搜索到的局域网设备
			snList = new LinkedList();
			// On an empty result the list view is not made visible; only the searching layout is
			// hidden and a toast is shown.
			if(lanDeviceList.size()!=0){
				for(LanDeviceInfo camera : lanDeviceList){
					snList.add(camera.getDeviceId());
				}
				adapter = new LocalDeviceAdapter(context, snList);
				lv_lan_device.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv_lan_device.setVisibility(View.VISIBLE);
				layout_add_device_lan_searching.setVisibility(View.GONE);
			}else{
				layout_add_device_lan_searching.setVisibility(View.GONE);
				ToastUtil.showToast(R.string.add_device_lan_search_none);
			}	
		}	
	}

	@Override
	public void onFailure(DeviceResult result, int errornum) {
		layout_add_device_lan_searching.setVisibility(View.GONE);
		ToastUtil.showToast(R.string.request_fail);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == lv_lan_device){
			// Items are the device ID strings placed in snList, hence the String cast.
			String daId = (String) parent.getItemAtPosition(position);
			chuango.putCache("lan_device_item", daId);
			setResult(1002);
			finish();
		}
	}

}
