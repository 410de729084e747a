/*
 * Lists device names given as strings, and each row has a label and a button. The button passes
 * that row's name to AddLocalDeviceActivity.setEditText. Rows are recycled through a private
 * holder of the two views, stored in the row's tag.
 */
package com.aldaRel.ipc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.AddLocalDeviceActivity;

import java.util.List;

public class LocalDeviceAdapter extends BaseAdapter
{
	private Activity mContext;
	private List<String> mDeviceList;
	private LayoutInflater mLayoutInflater;

	public LocalDeviceAdapter(Activity context, List<String> list_devices)
	{
		mDeviceList = list_devices;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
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
		return position;
	}

	public Activity getContext()
	{
		return mContext;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LocalDeviceHolder holder = null;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.local_device_item, null);
			// The views are looked up once per inflated row, and recycled rows take them from the
			// tag instead.
			holder = new LocalDeviceHolder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.tv_local_device_name);
			holder.click = (Button) convertView.findViewById(R.id.btn_click);
			convertView.setTag(holder);
		}
		else
		{
			holder = (LocalDeviceHolder) convertView.getTag();
		}

		holder.deviceName.setText(mDeviceList.get(position));
		// A new listener replaces the old one on every bind, so a recycled button acts on the
		// position it now shows, not the one it was created for.
		holder.click.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The name is read at click time using the position captured at bind time, so if
				// the list changed in between, this is whatever entry now sits at that index.
				AddLocalDeviceActivity.setEditText(mDeviceList.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Caches the two row views so getView skips findViewById on recycled rows.
	 */
	private class LocalDeviceHolder
	{
		TextView deviceName;
		Button click;
	}
}
