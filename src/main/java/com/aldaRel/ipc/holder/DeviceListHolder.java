/*
 * Binds one Device into a row of the device list and handles taps on the row. The constructor gets
 * its Activity from the adapter, looks up the row's views, and registers itself as the click
 * listener for the settings icon and the picture frame. bind stores the device and fills in the
 * row. onClick later reads that stored device, so bind must run before any click is handled. No
 * device or adapter goes into the Intent: it is handed on through the Chuango cache under string
 * keys, and then an activity is started.
 */
package com.aldaRel.ipc.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.DeviceSetActivity;
import com.aldaRel.ipc.activity.PlayVideoPressTalkActivity;
import com.aldaRel.ipc.adapter.DeviceListAdapter;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.utils.FileUtils;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;

public class DeviceListHolder implements View.OnClickListener {
	
	private Activity mContext;
	private DeviceListAdapter mAdapter;
	private Device mDevice;
	public final String DEVIDE_DEFAULT_NAME;
	
	private View frame_list_pic;
    private TextView tv_list_item_device_name;
    private TextView share_ower_name;
    private ImageView iv_list_item_setting;
    private ImageView tv_list_item_device_pic;
    private ImageView tv_list_item_device_online_pic;
    private ImageView tv_list_item_background;
	
	public DeviceListHolder(DeviceListAdapter adapter, View view) {
		this.mAdapter = adapter;
		mContext = mAdapter.getContext();
		// Resolved once per holder from the Activity's resources when the holder is built.
		DEVIDE_DEFAULT_NAME = mContext.getResources().getString(R.string.love_watch);

		frame_list_pic = view.findViewById(R.id.frame_list_pic);
        tv_list_item_device_name = (TextView) view.findViewById(R.id.tv_list_item_device_name);
        share_ower_name = (TextView) view.findViewById(R.id.share_ower_name);
        iv_list_item_setting = (ImageView) view.findViewById(R.id.iv_list_item_setting);
        tv_list_item_device_pic = (ImageView) view.findViewById(R.id.tv_list_item_device_pic);
        tv_list_item_background = (ImageView) view.findViewById(R.id.tv_list_item_background);
        tv_list_item_device_online_pic = (ImageView) view.findViewById(R.id.tv_list_item_device_online_pic);
        // Only these two views route clicks here, and onClick tells them apart by identity.
        iv_list_item_setting.setOnClickListener(this);
        frame_list_pic.setOnClickListener(this);
	}
	
	public void bind(Device device) {
        mDevice = device;
        // When no thumbnail is found, bg_blue is set explicitly, so a reused row never keeps the
        // previous device's picture.
        Bitmap bitmap = FileUtils.getDeviceThumb(device);
        if (bitmap == null) {
        	tv_list_item_device_pic.setImageResource(R.drawable.bg_blue);
        } else {
        	tv_list_item_device_pic.setImageBitmap(bitmap);
        }
        // An empty like-name gives an empty string, which still overwrites any text left from an
        // earlier bind.
        String device_name = "";
        if (!TextUtils.isEmpty(device.getLikeName())) {
			device_name = device.getLikeName();
		}
        String loginName= GlobalPrefs.getPreferences(mContext).getLastLoginAccountName().toLowerCase();
        String shareName = mDevice.getOwnerName().toLowerCase();
        // Devices shared by another account show the owner's name
        if (!loginName.equals(shareName)) {
            share_ower_name.setVisibility(View.VISIBLE);
            // The label is the device_from text followed by the owner name in lowercase.
            share_ower_name.setText(new StringBuilder(mContext.getResources()
                            .getString(R.string.device_from))
                    .append(shareName).toString());
        } else {
            share_ower_name.setVisibility(View.GONE);
        }
        tv_list_item_device_name.setText(device_name);
        // Only OnlineType.ONLINE counts as online; every other value shows the offline background
        // and offline_pic.
        if (device.getOnline() == OnlineType.ONLINE) {
            tv_list_item_background.setVisibility(View.INVISIBLE);
            tv_list_item_device_online_pic.setImageResource(R.drawable.video_stand_by);
        } else {
            tv_list_item_background.setVisibility(View.VISIBLE);
            tv_list_item_device_online_pic.setImageResource(R.drawable.offline_pic);
        }
	}

	@Override
	public void onClick(View v) {
		if (v == iv_list_item_setting) {
            // The settings screen is reached with an Intent that carries no extras, so the device
            // and this adapter travel only through these cache entries.
            Chuango.getInstance().putCache("device_edit_modify_share", mDevice);
            Chuango.getInstance().putCache("device_edit_modify_share_holder", mAdapter);
            mContext.startActivity(new Intent(mContext, DeviceSetActivity.class));
		} else if (v == frame_list_pic) {
            // An offline device only shows a toast, and no player activity is started.
            if (mDevice.getOnline() != OnlineType.ONLINE) {
                ToastUtil.showToast(R.string.main_video_device_offline);
            } else {
            	Chuango.getInstance().putCache("device_play", mDevice);
            	mContext.startActivity(new Intent(mContext, PlayVideoPressTalkActivity.class));
            }
        }
	}

}
