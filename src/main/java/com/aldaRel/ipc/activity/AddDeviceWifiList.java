/*
 * Lets the user pick a Wi-Fi network from the device's latest scan results and returns the tapped
 * one to the calling screen. onCreate wires the views, then getWifiList reads scan results off the
 * main thread. Each result becomes a map holding its name, a signal level from 0 to 4 and its
 * capabilities, and the list goes to DevWifiAdapter. mWifiList holds the same list the adapter
 * draws, so a tapped row position picks the matching name. A tap passes that name to
 * chuango.putCache and finishes with result code 2.
 */
package com.aldaRel.ipc.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDeviceWifiList extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private Button btn_wifi_back;
	private ProgressBar wifi_pro;
	private ListView dev_wifi_content_lv;


	/**
	 * Rows shown in the list; onPostExecute replaces it with the scan result, and onItemClick
	 * reads names from it by position.
	 */
	private ArrayList<Map<String, Object>> mWifiList = new ArrayList<Map<String, Object>>();

	private DevWifiAdapter adapter;

	
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_wifi_list_setting);
		
		init();
		getWifiList();
	}
	
	
	private void init() {
		btn_wifi_back = (Button)findViewById(R.id.btn_wifi_back);
		wifi_pro = (ProgressBar)findViewById(R.id.wifi_pro);
		dev_wifi_content_lv = (ListView)findViewById(R.id.dev_wifi_content_lv); 
		dev_wifi_content_lv.setOnItemClickListener(this);
		btn_wifi_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void getWifiList() {
		// The spinner stays visible until onPostExecute hides it, whether or not any network was
		// found.
		wifi_pro.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, ArrayList>(){

			@Override
			protected ArrayList doInBackground(Void... params) {
				try {
					// Waits 300 ms before reading the results; an interrupt is only logged and the
					// read still happens.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<Map<String, Object>> wifiList = new ArrayList<Map<String,Object>>();
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> scanResultList = wifiManager.getScanResults();
				// Both paths return the same list, so an empty scan yields an empty list rather
				// than null.
				if(scanResultList.size()>0){
					for (ScanResult scanResult : scanResultList) {	
						Map<String, Object> wifiMap = new HashMap<String, Object>();
						wifiMap.put("wifi_name", scanResult.SSID);
						// calculateSignalLevel maps the RSSI onto 5 buckets, 0 to 4, which are
						// exactly the values getView turns into icons.
						wifiMap.put("wifi_level", WifiManager.calculateSignalLevel(scanResult.level, 5));
						wifiMap.put("wifi_capabilities", scanResult.capabilities);
						wifiList.add(wifiMap);
					}
					return wifiList;	
				}
				return wifiList;
			}
			
			@Override
			protected void onPostExecute(ArrayList result) {
				wifi_pro.setVisibility(View.GONE);
				// When nothing is found, the earlier list and adapter stay in place and only the
				// spinner is hidden.
				if(result!=null&&result.size()>0){
					// The same object goes to the adapter, so positions in mWifiList match the
					// rows on screen.
					mWifiList = result;
					adapter = new DevWifiAdapter(result);
					dev_wifi_content_lv.setAdapter(adapter);
				}
			}
			
		}.execute();
		
			
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 String wifiName =(String)mWifiList.get(position).get("wifi_name");
			 // The name is handed over through chuango.putCache under "wifi_name_click" instead of
			 // an Intent extra; result code 2 tells the caller to pick it up.
			 chuango.putCache("wifi_name_click", wifiName);
			 setResult(2);
			 finish();
	}
	
	
	
	
	private class DevWifiAdapter extends BaseAdapter{

		private ArrayList<Map<String,Object>> mWifiInfoList = new ArrayList<Map<String,Object>>();
		
		
		public DevWifiAdapter(ArrayList wifiList) {
			mWifiInfoList = wifiList;
		}

		@Override
		public int getCount() {
			return mWifiInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWifiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as their tag, which skips the inflate and
			// findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.dev_wifi_listitem, null);
				
				holder.mWifiNameTv = (TextView)convertView.findViewById(R.id.wifi_name);
				holder.mWifiCheckedImg = (ImageView)convertView.findViewById(R.id.wifi_signal_strength);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String wifi_name = (String) mWifiInfoList.get(position).get("wifi_name");
			holder.mWifiNameTv.setText(wifi_name);
			// The level is unboxed from the map; a value outside 0 to 4 leaves the icon from the
			// recycled row unchanged.
			int level = (Integer) mWifiInfoList.get(position).get("wifi_level");
			if(level==0){
				holder.mWifiCheckedImg.setImageResource(R.drawable.ic_signal_strength_0);
			}else if(level==1){
				holder.mWifiCheckedImg.setImageResource(R.drawable.ic_signal_strength_1);
			}else if(level==2){
				holder.mWifiCheckedImg.setImageResource(R.drawable.ic_signal_strength_2);
			}else if(level==3){
				holder.mWifiCheckedImg.setImageResource(R.drawable.ic_signal_strength_3);
			}else if(level==4){
				holder.mWifiCheckedImg.setImageResource(R.drawable.ic_signal_strength_4);
			}
			return convertView;
		}
		private final class ViewHolder{
			TextView mWifiNameTv;
			ImageView mWifiCheckedImg;
		}
		
	}
	
}
