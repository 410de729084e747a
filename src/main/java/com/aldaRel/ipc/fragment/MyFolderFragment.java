/*
 * Shows image snapshots and mp4 recordings from two directories together in one grid. onCreateView
 * calls init to wire the grid, adapter and image fetcher, then getMyFolder fills and sorts
 * mFileList. The inner adapter reads mFileList directly, so a grid position is always the same as
 * an index into that list. A tap opens a photo viewer, given only the photos, or the movie player
 * for a video. A long press confirms a deletion, removes the file from disk, and then removes its
 * entry through the adapter.
 */
package com.aldaRel.ipc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.activity.PhotoViewActivity;
import com.aldaRel.ipc.bean.RecodeFile;
import com.aldaRel.ipc.bitmap.ImageFetcher;
import com.aldaRel.ipc.recodePlay.MovieActivity;
import com.aldaRel.ipc.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyFolderFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private GridView myfolder_gridview;
	private ImageFetcher mImageFetcher;
	/**
	 * These hold only the most recent listings of each directory.
	 */
	private File[] snapshotFiles, recodeFiles;
	private MyFolderAdapter adapter;
	/**
	 * Shared by the fragment and the adapter; the adapter has no copy of its own.
	 */
	private List<RecodeFile> mFileList = new LinkedList<RecodeFile>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfolder_xml, container, false);
		init(view);
		// getMyFolder appends, and a recreated view finds the list of the one before.
		mFileList.clear();
		getMyFolder();
		return view;
	}

	private void init(View view) {
		// The adapter's inflater is created from Chuango.getInstance() rather than from the
		// hosting activity.
		adapter = new MyFolderAdapter(Chuango.getInstance());
		myfolder_gridview = (GridView) view
				.findViewById(R.id.myfolder_gridview);
		myfolder_gridview.setOnItemClickListener(this);
		myfolder_gridview.setOnItemLongClickListener(this);
		// The fetcher is borrowed from the host, so the host must be a MainActivity.
		mImageFetcher = ((MainActivity) getActivity()).getImageFetcher();
	}

	/**
	 * A directory that is null, or whose listFiles() returns null, is skipped without any error.
	 */
	private void getMyFolder() {
		File file = FileUtils.getSnapshotDir();
		if (file != null) {
			snapshotFiles = file.listFiles();
			if (snapshotFiles != null) {
				for (File f : snapshotFiles) {
					// Snapshots match on a path ending in "jpg" with no dot, while recordings
					// below need the name to end in ".mp4"; any other file is ignored.
					if (f.getAbsolutePath().endsWith("jpg")) {
						mFileList.add(new RecodeFile(f));
					}
				}
			}
		}
		file = FileUtils.getRecodeDir();
		if (file != null) {
			recodeFiles = file.listFiles();
			if (recodeFiles != null) {
				for (File f : recodeFiles) {
					if (f.getName().endsWith(".mp4")) {
						mFileList.add(new RecodeFile(f));
					}
				}
			}
		}
		// The sort uses RecodeFile's natural ordering, and that order is the order of the grid.
		Collections.sort(mFileList);
		// If no file is found, the adapter is never set and the grid stays empty.
		if(mFileList.size()>0){
			myfolder_gridview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any entry whose path does not end in "jpg" is treated as a video.
		if (mFileList.get(position).getFile().getAbsolutePath()
				.endsWith("jpg")) {
			Intent intent = new Intent(context,
					PhotoViewActivity.class);
			intent.putExtra("view_photo_request", 1);
			List<RecodeFile> fileList = new LinkedList<RecodeFile>();
			// The grid index is turned into an index among photos alone. Example: for [jpg, mp4,
			// jpg, mp4, jpg] and position 4, each of the two videos sits before position 4, so
			// filePosition drops from 4 to 2, which is the third photo of the three.
			int filePosition = position;// 当前浏览的是第几个图片
			int count = 0;
			for (RecodeFile file : mFileList) {
				if(file.getFile().getName().toLowerCase().endsWith("mp4")){
					if(position>=count){
						filePosition--;
					}
					count++;
				}else{
					count++;
					fileList.add(file);
				}
			}
			// The photo list and the start index go through Chuango's cache under these keys, not
			// as intent extras.
			Chuango.getInstance().putCache("snap_list", fileList);
			Chuango.getInstance().putCache("snap_position", filePosition);
			context.startActivity(intent);
		} else {
			// The player receives the file both as a video/mp4 URI and as a plain path extra.
			Intent intent = new Intent(context, MovieActivity.class);
			intent.setDataAndType(
					Uri.fromFile(mFileList.get(position).getFile()),
					"video/mp4");
			intent.putExtra("recode_path", mFileList.get(position).getFile()
					.getAbsolutePath());
			context.startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				new StringBuilder().append(
						getResources().getString(R.string.real_time_delete))
						.append("?").toString())
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The position is captured when the long press happens and is read
								// again only if OK is pressed.
								String filePath = mFileList.get(position)
										.getFile().getAbsolutePath();
								File file = new File(filePath);
								// A file with any other extension is not deleted, but its entry is
								// still removed from the list below; the result of delete() is not
								// checked.
								if (filePath.endsWith("jpg")) {
									file.delete();
								} else if(filePath.endsWith("mp4")){
									file.delete();
									// A video's thumbnail is looked up at the same path with the
									// "mp4" extension replaced by "jpg", and that file is deleted too.
									File photofile = new File(filePath.replaceAll("mp4$", "jpg"));
									photofile.delete();
								}
								// Removes the entry from the shared list by index and refreshes
								// the grid.
								adapter.remove(position);
							}
						}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	class MyFolderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<Integer> lstPosition = new ArrayList<Integer>();
		List<View> lstView = new ArrayList<View>();

		public MyFolderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// The id is simply the position, because the list has no stable keys.
			return position;
		}
		
		public void remove(int position){
			mFileList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.snap_bitmap_list, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.bitmap);
				holder.ly_bottom_folder = convertView
						.findViewById(R.id.ly_bottom_folder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mFileList.get(position).getFile().getAbsolutePath();
			if (path.endsWith("jpg")) {
				holder.iv.setTag(path);
				mImageFetcher.loadImage(path, holder.iv);
				// The bottom layer is hidden on photos and shown on videos.
				holder.ly_bottom_folder.setVisibility(View.INVISIBLE);
			} else if(path.endsWith("mp4")){
				
				// "mp4$" anchors the match at the end of the string, so only the extension
				// changes: "a/mp4/x.mp4" becomes "a/mp4/x.jpg".
				String bitmapPath = path.replaceAll("mp4$", "jpg");
				holder.iv.setTag(bitmapPath);
				mImageFetcher.loadImage(bitmapPath, holder.iv);
				holder.ly_bottom_folder.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the looked-up child views of a cell so that getView does not search for them again.
	 */
	private class ViewHolder {
		public ImageView iv;
		public View ly_bottom_folder;
	}
}
