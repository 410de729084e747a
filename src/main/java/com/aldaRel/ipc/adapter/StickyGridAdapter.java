/*
 * Shows photos and video clips in a grid grouped under date headers, with a long-press mode for
 * selecting and deleting many files at once. getView binds each cell: a jpg path loads its own
 * image, while an mp4 path loads the jpg next to it as a thumbnail and shows a video overlay.
 * Outside selection mode a tap opens a photo viewer or a movie player; inside it, a tap toggles
 * that position's flag in delete_all. delete_all is sized from the list at construction and shared
 * by getView, setLongClick and deleteManyPic. A long click turns selection mode on and asks the
 * fragment to show its bottom bar.
 */
package com.aldaRel.ipc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.PhotoViewActivity;
import com.aldaRel.ipc.bean.PRGridItem;
import com.aldaRel.ipc.bitmap.ImageFetcher;
import com.aldaRel.ipc.fragment.MyFolderTimeSplitFragment;
import com.aldaRel.ipc.recodePlay.MovieActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private List<PRGridItem> hasHeaderIdList;
	private LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private Context context;
	private MyFolderTimeSplitFragment fragment ;
	/**
	 * One selection flag per position, indexed the same as hasHeaderIdList.
	 */
	private boolean[] delete_all;
	/**
	 * Selection mode: while true, taps toggle selection instead of opening the file.
	 */
	private boolean longclick;
	
	public StickyGridAdapter(Context context, MyFolderTimeSplitFragment fragment,
			List<PRGridItem> hasHeaderIdList) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.fragment = fragment;
		this.hasHeaderIdList = hasHeaderIdList;
		mImageFetcher = fragment.getImageFetcher();
		delete_all = new boolean[hasHeaderIdList.size()];
	}
	
	
	/**
	 * Switches selection mode and clears every flag, then redraws so no stale delete markers stay
	 * visible.
	 */
	public void setLongClick(boolean value){
		
		this.longclick = value;
		for (int i = 0; i < delete_all.length; i++) {
			delete_all[i] = false;
		}
		this.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Deletes the files at selected positions; for an mp4 it also deletes its thumbnail, found by
	 * swapping the extension, and paths ending in neither are skipped. The list itself is left as
	 * is, and afterwards selection mode is off with all flags cleared.
	 */
	public void deleteManyPic() {
		for (int i = 0; i < delete_all.length; i++) {
			if (delete_all[i]) {
				String path = hasHeaderIdList.get(i).getPath();
				File  file = new File(path);
				if(path.endsWith("jpg"))
					file.delete();
				else if(path.endsWith("mp4")){
					file.delete();
					// The $ anchors the swap to the end of the path, so "clip.mp4" becomes
					// "clip.jpg".
					File  photofile = new File(path.replaceAll("mp4$", "jpg"));
					photofile.delete();
				}
			}
		}
		longclick = false;
		for (int i = 0; i < delete_all.length; i++) {
			delete_all[i] = false;
		}
	}

	@Override
	public int getCount() {
		return hasHeaderIdList.size();
	}

	@Override
	public Object getItem(int position) {
		return hasHeaderIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the entry from the backing list and redraws the grid.
	 */
	public void remove(int position) {
		hasHeaderIdList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder mViewHolder;
		final ViewHolder holder;
		// A new cell is inflated once and its child views are cached in a ViewHolder tag, so
		// recycled cells skip the lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.grid_item);
			mViewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			mViewHolder.ly_bottom_folder = convertView.findViewById(R.id.ly_bottom_folder);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Shows the delete marker only when this position is selected.
		for(int i=0;i<delete_all.length;i++){
			mViewHolder.iv_delete.setVisibility( (delete_all[position])? View.VISIBLE : View.INVISIBLE);
		}
		
		
		String path = hasHeaderIdList.get(position).getPath();
		// The image view's tag carries the path actually being loaded, which is the thumbnail jpg
		// for a video.
		if(path.endsWith("jpg")){
			mViewHolder.mImageView.setTag(path);
			mImageFetcher.loadImage(path, mViewHolder.mImageView);
			mViewHolder.ly_bottom_folder.setVisibility(View.INVISIBLE);
		}if(path.endsWith("mp4")){
			String bitmapPath = path.replaceAll("mp4$", "jpg");
			mViewHolder.mImageView.setTag(bitmapPath);
			mImageFetcher.loadImage(bitmapPath, mViewHolder.mImageView);
			mViewHolder.ly_bottom_folder.setVisibility(View.VISIBLE);
		}
		
		// Outside selection mode the marker stays hidden whatever the flag holds.
		if(!longclick) mViewHolder.iv_delete.setVisibility(View.INVISIBLE);
		
	
		// A final copy so the listeners below can reach this cell's views.
		holder = mViewHolder;
		mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!StickyGridAdapter.this.longclick){
					
					if(path.endsWith("jpg")){
						//显示大图，将图片列表拆分出来，排除MP4文件,大图界面有左右滑动功能，不能将此图片在列表中当前的位置传过去
						Intent intent = new Intent(context, PhotoViewActivity.class);
						intent.putExtra("view_photo_request", 1);
						List<PRGridItem> fileList = new LinkedList<PRGridItem>();
						// Maps the tapped position into the photo-only list by counting the mp4
						// entries before it. For example, with [jpg A, mp4 B, jpg C] and a tap on
						// C (position 2): B is met with snapCount 1, and 2 >= 1, so index drops to
						// 1. fileList becomes [A, C], and index 1 points at C.
						int index = position;
						int snapCount = 0;
						for(PRGridItem record : hasHeaderIdList){
								if(record.getPath().endsWith("mp4")){
									if (position >= snapCount){
										index--;
									}
									snapCount++;
									continue;
								}
								snapCount++;
								fileList.add(record);
						}
						// The photo list and start index are handed over through Chuango's cache
						// under the keys "snap_list" and "snap_position".
						Chuango.getInstance().putCache("snap_list", fileList);
						Chuango.getInstance().putCache("snap_position", index);
						context.startActivity(intent);
					}else{
						// Every path not ending in jpg is opened as video/mp4, with the path also
						// sent as the "recode_path" extra.
						Intent intent = new Intent(context, MovieActivity.class);
						Uri uri = Uri.fromFile(new File(path));
						intent.setDataAndType(uri, "video/mp4");
						intent.putExtra("recode_path", path);
						context.startActivity(intent);
					}
				}else{
					// In selection mode a tap flips this position's flag and its marker together.
					if(!delete_all[position]){
						holder.iv_delete.setVisibility(View.VISIBLE);
						delete_all[position] = true;
					}else{
						holder.iv_delete.setVisibility(View.INVISIBLE);
						delete_all[position] = false;
					}
				}
				
			}
		});
		
		mViewHolder.mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click listener does not also fire
				// and undo this selection.
				longclick = true;//当前是长按状态,到最后在deletemanyPic的时候重新=false
				holder.iv_delete.setVisibility(View.VISIBLE);
				delete_all[position] = true;
				//长按中，显示bottom菜单栏
				fragment.showBottom();
				return true;
			}
		});

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, final ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}

		// Strips underscores, spaces and colons. An 8-character result is read as YYYYMMDD and
		// reordered to MM/DD/YYYY; any other length is shown unchanged.
		String time = hasHeaderIdList.get(position).getTime()
				.replace("_", "").replace(" ", "").replace(":", "");
		if (time.length() == 8) {
			time = new StringBuilder(time.substring(4, 6))
					.append("/").append(time.substring(6, 8)).append("/")
					.append(time.substring(0, 4)).toString();
		}
		mHeaderHolder.mTextView.setText(time);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Positions that return the same header id are placed under one header.
		return hasHeaderIdList.get(position).getHeaderId();
	}

	/**
	 * Cached child views of one grid cell, stored in the cell's tag.
	 */
	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView iv_delete;
		public View ly_bottom_folder;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}
}
