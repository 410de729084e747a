/*
 * Shows snapshot images in a swipeable pager and lets the user delete the one tapped. initData
 * reads the request code. For code 1 it takes the image list and start page from the Chuango
 * instance's cache; any code other than -1 otherwise keeps an empty list. Tapping a page, reported
 * through the adapter's ClickCallback, records its position and toggles the delete label. Turning
 * to another page hides the label and, for code 1, writes the new page back to the cache. A
 * confirmed delete removes the file and its list entry, and the Back key then raises a flag in
 * Constant.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.adapter.FilePicFilePlayAdapter;
import com.aldaRel.ipc.bean.PRGridItem;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.photo.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, FilePicFilePlayAdapter.ClickCallback {

    /**
     * Starts empty; request code 1 replaces it with the cached snap_list, and confirmed deletes
     * remove entries from it in place.
     */
    private List<PRGridItem> mImageList = new ArrayList<PRGridItem>();
    private HackyViewPager mViewPager;
    private int mRequestCode;
    private FilePicFilePlayAdapter mAdapter;
    private TextView delete_text;
    /**
     * Index of the page last tapped, as reported by the adapter, not the pager's current item; the
     * delete action relies on a tap having set it.
     */
    private int current_position;
    /**
     * Set when a delete is confirmed, and turned into Constant.DELETE_PHOTO_VIEW_ITEM when Back is
     * pressed.
     */
    private boolean isdelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pic);

        mViewPager = (HackyViewPager) findViewById(R.id.vp_file_pic_file_play);
        delete_text = (TextView) findViewById(R.id.delete_text);

        mViewPager.setOnPageChangeListener(this);
        initData();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back copies the flag to the shared one and clears it, then still lets the default
            // handling close the activity.
            if (isdelete)
                Constant.DELETE_PHOTO_VIEW_ITEM = true;
            isdelete = false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mRequestCode = getIntent().getIntExtra("view_photo_request", -1);
        Integer position = new Integer(0);
        // -1 means no request code came with the intent, so the activity closes at once.
        if (mRequestCode == -1) {
            finish();
            return;
        } else if (mRequestCode == 1) {
            mImageList = (List) Chuango.getInstance().getCache("snap_list", false);
            position = (Integer) Chuango.getInstance().getCache("snap_position", false);
            // A missing cache entry leaves nothing to show, so the activity closes.
            if (mImageList == null || position == null) {
                finish();
                return;
            }
        }

        mAdapter = new FilePicFilePlayAdapter(context, mImageList);
        mAdapter.setClickCallback(this);
        mViewPager.setAdapter(mAdapter);

        // false jumps to the page without animation; for example, a cached snap_position of 3
        // opens on the fourth image.
        mViewPager.setCurrentItem(position.intValue(), false);

        delete_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to delete once the list is empty.
                if (mAdapter.getCount() == 0)
                    return;
                Dialog alertDialog = new AlertDialog.Builder(context).
                        setTitle(getResources().getString(R.string.alert)).
                        setMessage(getResources().getString(R.string.delete_many_pic)).
                        setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isdelete = true;
                                // The entry at current_position, the last tapped page, is removed
                                // from disk and from the list, then the adapter is told to redraw.
                                File file = new File(mImageList.get(current_position).getPath());
                                if (file != null) {
                                    file.delete();
                                    mImageList.remove(current_position);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }).
                        setNegativeButton(getResources().getString(R.string.cancel), null).
                        create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the cached position in step with the page in view.
        if (mRequestCode == 1) {
            Chuango.getInstance().putCache("snap_position", position);
        }
        // Each page change hides the label, so a tap on the new page is needed to show it again.
        delete_text.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(int position) {
        current_position = position;
        // Each tap toggles the label: shown becomes invisible and hidden becomes visible.
        delete_text.setVisibility(delete_text.isShown() ? View.INVISIBLE : View.VISIBLE);
    }
}
