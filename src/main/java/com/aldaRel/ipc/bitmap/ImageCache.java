/*
 * Keeps decoded bitmaps in an LruCache sized in kilobytes, evicting the least recently used
 * entries once the total passes an eighth of the heap the process may use. getInstance stores one
 * cache per name in a view-less fragment with setRetainInstance(true), so after a configuration
 * change the re-created activity's fragment manager returns the same cache and its bitmaps. Reads
 * and writes lock the LruCache, so loader threads and the main thread can share it.
 */
package com.aldaRel.ipc.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by the path they were loaded from. One cache per name
 * is kept in a retained fragment of the activity, so it outlives a configuration change.
 */
public class ImageCache {

	private static final String TAG_PREFIX = "ImageCache:";

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		// Sizes are counted in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weight in kilobytes to match memCacheSize, e.g. a 100x100 ARGB_8888 bitmap of
				// 40000 bytes weighs 39; anything under 1 KB counts as 1, so every entry has a
				// weight.
				int size = bitmap.getByteCount() / 1024;
				return size == 0 ? 1 : size;
			}
		};
	}

	/**
	 * Returns the cache of this name kept in the fragment manager, making and keeping one if
	 * there is none yet.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		// The name is part of the tag, so differently named caches live in separate fragments.
		String tag = TAG_PREFIX + cacheParams.name;
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// Allowed even after the activity has saved its state; the fragment is only needed to
			// keep the cache, not to be restored.
			fragmentManager.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
		}
		ImageCache imageCache = retainFragment.getImageCache();
		// A new fragment starts without a cache; a retained fragment from before re-creation
		// already has one.
		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			retainFragment.setImageCache(imageCache);
		}
		return imageCache;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		synchronized (mMemoryCache) {
			// The first bitmap stored for a key is kept; later ones are ignored.
			if (mMemoryCache.get(data) == null) {
				mMemoryCache.put(data, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		if (data == null) {
			return null;
		}
		synchronized (mMemoryCache) {
			return mMemoryCache.get(data);
		}
	}

	/**
	 * Settings of one cache: its name and the memory it may use.
	 */
	public static class ImageCacheParams {
		public String name;
		/** In kilobytes: an eighth of the memory this process may use. */
		public int memCacheSize;

		public ImageCacheParams(Context context, String name) {
			this.name = name;
			// Example: a 64 MB heap limit gives 67108864 / 1024 / 8 = 8192 KB.
			this.memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		}
	}

	/**
	 * Fragment without a view that keeps its cache across activity re-creation.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache mImageCache;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained, so the fragment object, and with it mImageCache, survives re-creation of
			// the activity.
			setRetainInstance(true);
		}

		public ImageCache getImageCache() {
			return mImageCache;
		}

		public void setImageCache(ImageCache imageCache) {
			mImageCache = imageCache;
		}
	}
}
