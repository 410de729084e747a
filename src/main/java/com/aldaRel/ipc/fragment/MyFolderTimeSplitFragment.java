/*
 * Shows snapshots and mp4 recordings in a grid grouped by day through StickyGridAdapter.
 * getMyFolder scans both directories on a background thread and builds a PRGridItem for each file,
 * taking its day key from the file name. generateHeaderId gives every item with the same day the
 * same header id, and the list is then sorted with YMDComparator. The result is posted to the UI
 * thread, where a new adapter is created and set each time. A delete bar, shown through
 * showBottom, either deletes the adapter's chosen items and rescans, or leaves the selection mode.
 * onResume also rescans whenever the shared flag Constant.DELETE_PHOTO_VIEW_ITEM is set.
 */
package com.aldaRel.ipc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.adapter.StickyGridAdapter;
import com.aldaRel.ipc.bean.PRGridItem;
import com.aldaRel.ipc.bean.YMDComparator;
import com.aldaRel.ipc.bitmap.ImageFetcher;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 缩略图展示
 * 根据时间显示
 */
public class MyFolderTimeSplitFragment extends BaseFragment {

	private GridView asset_grid;
	private File[] snapshotFiles, recodeFiles;
	/**
	 * Filled by the background scan, which only appends; callers clear the list before each
	 * getMyFolder call.
	 */
	private List<PRGridItem> nonHeaderIdList = new ArrayList<PRGridItem>();
	private StickyGridAdapter adapter;
	private View ly_delete;
	private Button delete_ok,delete_cancel;

	private ImageFetcher mImageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfolder_time_split, container, false);
		init(view);
		// getMyFolder appends, and a recreated view finds the list of the one before.
		nonHeaderIdList.clear();
		getMyFolder();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null until the first scan has posted its result, and before then no rescan
		// is made. The flag is reset here, so one setting causes one rescan.
		if(adapter!=null){
			if(Constant.DELETE_PHOTO_VIEW_ITEM){
				Constant.DELETE_PHOTO_VIEW_ITEM = false;
				nonHeaderIdList.clear();
				getMyFolder();
			}
		}
	}

	private void init(View view) {
		asset_grid = (GridView) view.findViewById(R.id.asset_grid);
		ly_delete = view.findViewById(R.id.ly_delete);
		delete_cancel = (Button) view.findViewById(R.id.delete_cancel);
		delete_ok = (Button) view.findViewById(R.id.delete_ok);
		mImageFetcher = ((MainActivity) getActivity()).getImageFetcher();
		delete_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the bar and switches the adapter out of long-click mode.
				ly_delete.setVisibility(View.INVISIBLE);
				adapter.setLongClick(false);
			}
		});
		delete_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.alert))
				.setMessage(getResources().getString(R.string.delete_many_pic))
				.setPositiveButton(
						getResources().getString(
								R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// After the adapter deletes the chosen items, the grid is rebuilt
								// from a new scan of the disk.
								ly_delete.setVisibility(View.INVISIBLE);
								adapter.deleteManyPic();
								nonHeaderIdList.clear();
								getMyFolder();
							}
						}).setNegativeButton(
								getResources().getString(
										R.string.cancel), null)
				.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Gives other classes access to the fetcher borrowed from MainActivity.
	 */
	public ImageFetcher getImageFetcher(){
		return mImageFetcher;
	}
	
	/**
	 * Public so that other classes can show the delete bar.
	 */
	public void showBottom(){
		ly_delete.setVisibility(View.VISIBLE);
	}

	private void getMyFolder() {
		// The directory scan runs off the main thread, and only the adapter update is posted back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = FileUtils.getSnapshotDir();
				if (file != null) {
					snapshotFiles = file.listFiles();
					if (snapshotFiles != null) {
						for (File f : snapshotFiles) {
							// Snapshots match a path ending in "jpg", and recordings below a name
							// ending in ".mp4"; every other file is skipped.
							if (f.getAbsolutePath().endsWith("jpg")) {
								PRGridItem mGridItem = new PRGridItem(f.getAbsolutePath(),paserTimeToYMD(f.getAbsolutePath()));
								nonHeaderIdList.add(mGridItem);
							}
						}
						Collections.sort(nonHeaderIdList);
					}
				}
				file = FileUtils.getRecodeDir();
				if (file != null) {
					recodeFiles = file.listFiles();
					if (recodeFiles != null) {
						for (File f : recodeFiles) {
							if (f.getName().endsWith(".mp4")) {
								PRGridItem mGridItem = new PRGridItem(f.getAbsolutePath(),paserTimeToYMD(f.getAbsolutePath()));
								nonHeaderIdList.add(mGridItem);
							}
						}
						Collections.sort(nonHeaderIdList);
					}
				}
				// Header ids are assigned in the order given by the natural sort, and only after
				// that is the list reordered by YMDComparator.
				final List<PRGridItem> hasHeaderIdList = generateHeaderId(nonHeaderIdList);
				Collections.sort(hasHeaderIdList, new YMDComparator());
				// Views may only be changed on the UI thread, so context must be an Activity for
				// this call to compile.
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The adapter gets a copy, so clearing and scanning again leave the data of
						// the grid on screen alone.
						adapter = new StickyGridAdapter(context, MyFolderTimeSplitFragment.this, new ArrayList<PRGridItem>(hasHeaderIdList));
						 
				        // set adapter
				        asset_grid.setAdapter(adapter);
					}
				});
			}
		}).start();		
	}

    /**
     * The first time a day key appears it gets the next id, counting from 1, and later items with
     * that key reuse it. Example: the days A, B, A, C get the ids 1, 2, 1, 3.
     */
    private List<PRGridItem> generateHeaderId(List<PRGridItem> nonHeaderIdList) {
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        PRGridItem mGridItem;
        for (ListIterator<PRGridItem> it = nonHeaderIdList.listIterator(); it.hasNext();) {
            mGridItem = it.next();
            String ymd = mGridItem.getTime();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        // Items are changed in place and the same list object is returned; the adapter is given a
        // copy of it.
        return nonHeaderIdList;
    }
    
    /**
     * Returns the eight characters that follow the first "(" in the path, for example
     * "clip(12345678_9).jpg" gives "12345678". With no "(" in the path, indexOf gives -1 and the
     * result is the first eight characters. Fewer than eight characters after the "(" throws
     * StringIndexOutOfBoundsException.
     */
    public static String paserTimeToYMD(String str){
    	int start = str.indexOf("(");
    	return str.substring(start+1, start+9);
    }

}
