/*
 * Shows recordings and snapshots grouped by PRGroup. The outer list has one row per group, holding
 * its time text and a grid, and each grid gets a new MyFolderInAdapter over that group's file
 * list. The inner adapter picks a thumbnail by file extension and shows the bottom overlay only
 * for mp4 files. Both adapters keep the given lists by reference, so MyFolderInAdapter.remove also
 * removes from the list it was handed.
 */
package com.aldaRel.ipc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.bean.PRGroup;
import com.aldaRel.ipc.bean.RecodeFile;
import com.aldaRel.ipc.utils.FileUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyFolderAdapter extends BaseAdapter {

	/**
	 * The constructor always replaces this initial empty list with its argument.
	 */
	private List<PRGroup> group = new LinkedList<PRGroup>();
	private LayoutInflater inflater;
	/**
	 * Holds only the inner adapter from the latest getView call, because every call overwrites it.
	 */
	private MyFolderInAdapter adapter;
	private Context context;

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MyFolderAdapter(Context context, List<PRGroup> group) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.group = group;
	}

	private class MyFolder {
		TextView time;
		GridView gridview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFolder folder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myfolder_grid_item, null);
			folder = new MyFolder();
			folder.time = (TextView) convertView.findViewById(R.id.text_time);
			folder.gridview = (GridView) convertView.findViewById(R.id.grid_pr);
			convertView.setTag(folder);
		} else {
			folder = (MyFolder) convertView.getTag();
		}
		folder.time.setText(group.get(position).getTime());
		// A new inner adapter is built on every call, so a recycled row's grid always shows the
		// current group's files.
		adapter = new MyFolderInAdapter(context,
				group.get(position).getFileList());
		folder.gridview.setAdapter(adapter);
		return convertView;
	}

	class MyFolderInAdapter extends BaseAdapter {

		private List<RecodeFile> mFileList = new LinkedList<RecodeFile>();
		List<Integer> lstPosition = new ArrayList<Integer>();
		List<View> lstView = new ArrayList<View>();
		private LayoutInflater inflater;

		public MyFolderInAdapter(Context context, List<RecodeFile> maFileList) {
			inflater = LayoutInflater.from(context);
			this.mFileList = maFileList;
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes by index and refreshes the grid, and an index outside the list makes List.remove
		 * throw IndexOutOfBoundsException.
		 */
		public void remove(int i){
			mFileList.remove(i);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.snap_bitmap_list, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.bitmap);
				holder.ly_bottom_folder = convertView
						.findViewById(R.id.ly_bottom_folder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mFileList.get(position).getFile().getAbsolutePath();
			// The suffix test has no dot, so any path ending in "jpg" counts. A path matching
			// neither branch leaves the row's image and overlay as they were.
			if (path.endsWith("jpg")) {
				Bitmap bit = FileUtils.getSnapshotThumb(path);
				if (bit != null) {
					holder.iv.setImageBitmap(bit);
				} else {
					holder.iv.setImageResource(R.drawable.bg_blue);
				}
				// Snapshots hide the bottom overlay, and a recycled row that last showed a
				// recording needs it hidden again.
				holder.ly_bottom_folder.setVisibility(View.INVISIBLE);
			} else if (path.endsWith("mp4")) {
				// Recordings use a thumbnail stored next to them with a .jpg name
				String bitmapPath = path.replaceAll("mp4$", "jpg");
				// Only the extension changes: "/v/mp4/a.mp4" becomes "/v/mp4/a.jpg".
				Bitmap bit = FileUtils.getSnapshotThumb(bitmapPath);
				if (bit != null) {
					holder.iv.setImageBitmap(bit);
				} else {
					holder.iv.setImageResource(R.drawable.bg_blue);
				}
				// Only recordings show the bottom overlay.
				holder.ly_bottom_folder.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Row holder for MyFolderInAdapter's grid cells, cached in each cell's tag.
	 */
	private class ViewHolder {
		public ImageView iv;

		public View ly_bottom_folder;

	}
}
