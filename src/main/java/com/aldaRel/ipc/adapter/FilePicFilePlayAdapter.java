/*
 * Serves one full-screen ImageView page per PRGridItem to a ViewPager, decoding each photo file
 * from its path when the page is built. Because getItemPosition always answers POSITION_NONE,
 * every notifyDataSetChanged makes the pager drop and rebuild all pages, so a page's position and
 * bitmap always match the current list. Taps on a page are forwarded with its position to the
 * optional ClickCallback.
 */
package com.aldaRel.ipc.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaRel.ipc.bean.PRGridItem;

import java.util.List;

/**
 * One page per photo file of the list. The list is the caller's: after it changes the caller calls
 * notifyDataSetChanged and every page is built again. A tap on a page reports its position.
 */
public class FilePicFilePlayAdapter extends PagerAdapter {

	/**
	 * Told which page was tapped.
	 */
	public interface ClickCallback {
		void onClick(int position);
	}

	private Activity context;
	private List<PRGridItem> list;
	private ClickCallback clickCallback;

	public FilePicFilePlayAdapter(Activity context, List<PRGridItem> list) {
		this.context = context;
		this.list = list;
	}

	public void setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(Color.BLACK);
		// Decoded on the calling thread as the page is built; an unreadable file leaves a black
		// page.
		Bitmap bitmap = decodeFile(list.get(position).getPath());
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					// The position is fixed when the page is built; since pages are rebuilt after
					// every change it stays correct.
					clickCallback.onClick(position);
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are bound to positions, so after a change every page is built again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Decodes the photo no larger than needed for the screen; null if the file cannot be read.
	 */
	private Bitmap decodeFile(String path) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// When the file is missing or is not an image, the bounds pass leaves no positive size and
		// null is returned.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		// Halves while either side would still be at least the screen size, so each side stays
		// under twice the screen; e.g. a 4000x3000 photo on a 1080x1920 screen gives 2 and decodes
		// at 2000x1500.
		while (options.outWidth / (inSampleSize * 2) >= metrics.widthPixels
				|| options.outHeight / (inSampleSize * 2) >= metrics.heightPixels) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
