/*
 * Binds a Device into an item of a horizontal list, showing its name, thumbnail and an overlay.
 * The overlay depends on the device's online state and on the isclick selection flag. setClick
 * changes only the flag, so it takes effect on the next bind. No views are wired to this listener,
 * and onClick does nothing.
 */
package com.aldaRel.ipc.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.HorizontalListViewAdapter;
import com.aldaRel.ipc.utils.FileUtils;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;

public class HorizonListHolder implements View.OnClickListener {
	
	private Activity mContext;
	private HorizontalListViewAdapter mAdapter;
	private Device mDevice;
	
	private TextView tv_item_device_name;
	
	private Button btn_item_device_stand_by;
	private ImageView tv_item_device_pic;
	private ImageView tv_hori_item_device_online_pic;
	private ImageView tv_hori_item_background;
	private ImageView iv_device_isonline;
	/**
	 * Read only by bind: true puts online devices into the choose_delete marker state.
	 */
	public boolean isclick = false;
	
	public HorizonListHolder(HorizontalListViewAdapter adapter, View view) {
		this.mAdapter = adapter;
		mContext = mAdapter.getContext();
        tv_item_device_name = (TextView) view.findViewById(R.id.tv_hori_item_device_name);
        iv_device_isonline = (ImageView) view.findViewById(R.id.iv_device_isonline);
        tv_item_device_pic = (ImageView) view.findViewById(R.id.tv_hori_item_device_pic);
        tv_hori_item_device_online_pic = (ImageView) view.findViewById(R.id.tv_hori_item_device_online_pic);
        tv_hori_item_background = (ImageView) view.findViewById(R.id.tv_hori_item_background);
	}
	/**
	 * Shows or hides the background and the status icon together.
	 */
	public void two_visible(){
		tv_hori_item_background.setVisibility(View.VISIBLE);
		tv_hori_item_device_online_pic.setVisibility(View.VISIBLE);
	}
	public void two_gone(){
		tv_hori_item_background.setVisibility(View.GONE);
		tv_hori_item_device_online_pic.setVisibility(View.GONE);
	}
	public void setClick(boolean isc){
		isclick = isc;
	}
	
	public void bind(Device device) {
        mDevice = device;
        Bitmap bitmap = FileUtils.getDeviceThumb(device);
        // With no thumbnail, the image view keeps whatever picture it already had.
        if (bitmap != null) {
        	tv_item_device_pic.setImageBitmap(bitmap);
        }
        // "Office" is shown when the device has no like-name.
        String device_name = "Office";
        if (!TextUtils.isEmpty(device.getLikeName())) {
			device_name = device.getLikeName();
		}
        tv_item_device_name.setText(device_name);
        if (device.getOnline() == OnlineType.ONLINE) {
        	two_gone();
        	// In selection mode online devices show the delete marker
        	if(isclick==false){
        		// INVISIBLE keeps the overlay's layout space, where two_gone would collapse it.
        		tv_hori_item_background.setVisibility(View.INVISIBLE);
        		tv_hori_item_device_online_pic.setVisibility(View.INVISIBLE);
        	}else{
        		tv_hori_item_background.setVisibility(View.VISIBLE);
        		tv_hori_item_device_online_pic.setVisibility(View.VISIBLE);
        		tv_hori_item_device_online_pic.setImageResource(R.drawable.choose_delete);
        	}
        } else {
            // Offline takes priority over selection mode, so offline_pic is shown whatever isclick
            // holds.
            tv_hori_item_background.setVisibility(View.VISIBLE);
            tv_hori_item_device_online_pic.setVisibility(View.VISIBLE);
            tv_hori_item_device_online_pic.setImageResource(R.drawable.offline_pic);
        }
	}

	@Override
	public void onClick(View v) {
	}

}
