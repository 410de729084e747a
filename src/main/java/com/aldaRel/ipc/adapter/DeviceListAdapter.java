/*
 * Feeds a list view from a caller-supplied list of Device objects, with one inflated row per
 * device. Recycled rows are reused through the DeviceListHolder kept in each row's tag. The list
 * is held by reference, so clearList and deleteDevice change the caller's list too.
 */
package com.aldaRel.ipc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.holder.DeviceListHolder;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter
{
	private List<Device> mDeviceList;
	private Activity mContext;
	private LayoutInflater mLayoutInflater;

	public DeviceListAdapter(Activity context, List<Device> arrayList)
	{
		this.mDeviceList = arrayList;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Empties the list but does not notify, so the view keeps its old rows until the caller calls
	 * notifyDataSetChanged.
	 */
	public void clearList(){
		mDeviceList.clear();
	}
	@Override
	public int getCount()
	{
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they shift whenever an earlier item is removed.
		return position;
	}

	public Activity getContext()
	{
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DeviceListHolder listHolder = null;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.device_list_item, null);
			listHolder = new DeviceListHolder(this, convertView);
			convertView.setTag(listHolder);
		}
		else
		{
			listHolder = (DeviceListHolder) convertView.getTag();
		}

		// Binding runs for new and recycled rows alike, so a reused row always shows the device at
		// its current position.
		listHolder.bind(mDeviceList.get(position));
		return convertView;
	}
	
	public void deleteDevice(Device device){
		// remove(Object) drops only the first equal entry, and a device that is not found leaves
		// the list unchanged.
		mDeviceList.remove(device);
		notifyDataSetChanged();
	}
	
	
}
