/*
 * Shows a list of devices in rows built by HorizonListHolder and marks at most one row as
 * selected: the one whose position equals selectIndex. setSelectIndex only stores the index, and
 * the selection appears when getView next runs for each row, so callers redraw the list after
 * setting it. Rows are reused through the holder kept in the view tag.
 */
package com.aldaRel.ipc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.holder.HorizonListHolder;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter
{
	private List<Device> mDeviceList;
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	public HorizontalListViewAdapter(Activity context, List<Device> list_device)
	{
		this.mDeviceList = list_device;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}



	/**
	 * A value of -1 matches no position, so no row is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;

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
		return position;
	}

	public Activity getContext()
	{
		return mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HorizonListHolder listHolder = null;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.list_device_item, null);
			listHolder = new HorizonListHolder(this, convertView);
			convertView.setTag(listHolder);
		}
		else
		{
			listHolder = (HorizonListHolder) convertView.getTag();
		}
		
		// Both branches set the selected flag, the visibility and the click state, because a
		// recycled row may still carry these from the position it showed before.
		if (position == selectIndex)
		{
			convertView.setSelected(true);
			listHolder.two_visible();
			listHolder.setClick(true);
		}
		else
		{
			convertView.setSelected(false);
			listHolder.two_gone();
			listHolder.setClick(false);
		}

		listHolder.bind(mDeviceList.get(position));
		return convertView;
	}

	public void setSelectIndex(int selectIndex)
	{
		this.selectIndex = selectIndex;
	}
	
	/**
	 * Returns whether the device was found and removed; unlike the other adapters this does not
	 * notify the view.
	 */
	public boolean deleteDevice(Device device){
		return mDeviceList.remove(device);
		
	}
}
