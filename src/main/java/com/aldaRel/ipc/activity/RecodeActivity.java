/*
 * Lists the .mp4 recordings in the directory given by FileUtils, sorted, with each row showing the
 * file name and its .jpg thumbnail. A tap opens PlayRecodeActivity with the file's absolute path
 * in the recode_path extra. A long press asks for confirmation, then deletes the video and its
 * thumbnail and drops the row. mFileList is the one data source shared by the click handlers and
 * the inner RecodeAdapter. Removals go through adapter.remove so the list view stays in step.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.bean.RecodeFile;
import com.aldaRel.ipc.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecodeActivity extends BaseActivity{

	private ListView recode_list;
	private Button btn_back_recode;
	/**
	 * Raw directory listing; only names ending in .mp4 are copied into mFileList.
	 */
	private File[] recodeFiles;
	private RecodeAdapter adapter;
	
	/**
	 * List view positions index this list directly, so row n is always mFileList.get(n).
	 */
	private List<RecodeFile> mFileList = new ArrayList<RecodeFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recode_item);
		init();
		getRecodeFiles();
	}
	private void init(){
		recode_list = (ListView) findViewById(R.id.recode_list);
		btn_back_recode = (Button) findViewById(R.id.btn_back_recode);
		// The adapter's inflater is taken from Chuango.getInstance() rather than from this
		// activity.
		adapter = new RecodeAdapter(Chuango.getInstance());

		btn_back_recode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recode_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,PlayRecodeActivity.class);
				// The row position is a valid index here because the adapter maps rows one to one
				// onto mFileList.
				intent.putExtra("recode_path", mFileList.get(position).getFile().getAbsolutePath());
				context.startActivity(intent);
			}
		});
		
		recode_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(context).setMessage("delete?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is captured at the long press and used only when OK is pressed.
						File file = new File(mFileList.get(position).getFile().getAbsolutePath());
						file.delete();
						// the thumbnail sits next to the video with a .jpg name
						File photofile = new File(mFileList.get(position).getFile().getAbsolutePath().replaceAll("mp4$", "jpg"));
						photofile.delete();
						// Removing the entry also refreshes the list through notifyDataSetChanged.
						adapter.remove(position);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	private void getRecodeFiles() {
		File dir = FileUtils.getRecodeDir();
	    // A null directory or a failed listing leaves the list empty.
	    if(dir != null){
	    recodeFiles = dir.listFiles();
	    if(recodeFiles != null){
	        for(File file : recodeFiles){
                if(file.getName().endsWith(".mp4")){
                    mFileList.add(new RecodeFile(file));
                }
            }
		    // The order comes from RecodeFile's natural ordering.
		    Collections.sort(mFileList);
        }
	    }
		// The adapter is attached only when at least one recording exists; with none, the list
		// view has no adapter.
		if(mFileList.size() >0 ){
			recode_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Reads the enclosing activity's mFileList directly, so it shows whatever the list holds when
	 * notified.
	 */
	class RecodeAdapter extends BaseAdapter{
		private LayoutInflater 	inflater;

		public RecodeAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount(){
			return mFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}
		public void remove(int position){
			mFileList.remove(position);
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
			// gets its holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recode_list_item, null);
				holder = new ViewHolder();
						
				holder.tv =(TextView) convertView.findViewById(R.id.recode_text);
				holder.iv =(ImageView) convertView.findViewById(R.id.bitmap_video);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Thumbnail path is the video path with its "mp4" extension swapped for "jpg", e.g.
			// clip.mp4 becomes clip.jpg.
			String bitmapPath = mFileList.get(position).getFile().getAbsolutePath().replaceAll("mp4$", 
					"jpg");
			Bitmap bit = FileUtils.getSnapshotThumb(bitmapPath);
			// If no thumbnail loads, the row shows the placeholder of the layout.
			if(bit != null)
				holder.iv.setImageBitmap(bit);
			else
				holder.iv.setImageResource(R.drawable.bg_blue);
			
			// The label is the bare file name, for example clip.mp4.
			String fileName = mFileList.get(position).getFile().getName();	
			
			holder.tv.setText(fileName);
			return convertView;
		}
	}
	/**
	 * Caches a row's views so getView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		
		public TextView tv;
		public ImageView iv;
	}
}
