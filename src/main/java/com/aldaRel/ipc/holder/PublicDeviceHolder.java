/*
 * Shows a device given only as a name string in a list row, with the bg_blue picture. The
 * constructor looks up the row's views and registers this holder on the stand-by button, but
 * onClick has no body, so a press has no effect here. bind keeps the string and writes it
 * unchanged as the row's name.
 */
package com.aldaRel.ipc.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.PublicDeviceAdapter;

public class PublicDeviceHolder implements View.OnClickListener {
	
	private Activity mContext;
	private PublicDeviceAdapter mAdapter;
	private String mDevice;
	
	private TextView tv_item_device_name;
	private Button btn_item_device_stand_by;
	private ImageView tv_item_device_pic;
	
	public PublicDeviceHolder(PublicDeviceAdapter adapter, View view) {
		this.mAdapter = adapter;
		mContext = mAdapter.getContext();
        tv_item_device_name = (TextView) view.findViewById(R.id.tv_item_device_name);
        tv_item_device_pic = (ImageView) view.findViewById(R.id.tv_item_device_pic);
        btn_item_device_stand_by = (Button) view.findViewById(R.id.btn_item_device_stand_by);
        // The stand-by button is the only view wired to this listener.
        btn_item_device_stand_by.setOnClickListener(this);
	}
	
	public void bind(String device) {
        mDevice = device;
        Bitmap bitmap = null;
        if (bitmap == null) {
        	tv_item_device_pic.setImageResource(R.drawable.bg_blue);
        } else {
        	tv_item_device_pic.setImageBitmap(bitmap);
        }
        // The string is shown as given, and an empty one is not replaced with a default name.
        tv_item_device_name.setText(device);
	}

	@Override
	public void onClick(View v) {
	}

}
