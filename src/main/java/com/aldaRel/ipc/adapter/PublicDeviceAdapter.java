/*
 * Lists devices given as strings. Each row is bound through a PublicDeviceHolder that is built
 * with this adapter and cached in the row tag. The list is read by reference, so changes show once
 * the caller notifies the adapter.
 */
package com.aldaRel.ipc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.holder.PublicDeviceHolder;

import java.util.List;

public class PublicDeviceAdapter extends BaseAdapter
{

	private Activity mContext;
	private List<String> mDeviceList;
	private LayoutInflater mLayoutInflater;

	public PublicDeviceAdapter(Activity context, List<String> deviceList)
	{
		mDeviceList = deviceList;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount()
	{
		return mDeviceList.size();
	}

	public Object getItem(int position)
	{
		return mDeviceList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public Activity getContext()
	{
		return mContext;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		PublicDeviceHolder holder = null;
		if (convertView == null)
		{
			convertView = this.mLayoutInflater.inflate(R.layout.public_item_device, null);
			holder = new PublicDeviceHolder(this, convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (PublicDeviceHolder) convertView.getTag();
		}
		// Binding runs on every call, so a recycled row shows the string at its current position.
		holder.bind(mDeviceList.get(position));
		return convertView;
	}
}
