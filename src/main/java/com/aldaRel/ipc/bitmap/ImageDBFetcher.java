/*
 * Loads bitmaps for ImageViews on a shared pool of two low-priority daemon threads. loadImage
 * shows a cached bitmap at once; otherwise it shows the loading image, records a LoadTask for that
 * view in mTasks and queues the task. The task waits while work is paused, asks the subclass for
 * the bytes, decodes them down to near the requested size and caches the result. It then posts
 * back to the main thread, where the bitmap is shown only if that task is still the one registered
 * for the view. setPauseWork, setExitTasksEarly and closeCache steer the tasks through the flags
 * and lock they share.
 */
package com.aldaRel.ipc.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.aldaRel.ipc.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews in the background. A subclass writes the raw image bytes of a path;
 * they are decoded here, scaled down to about the requested size, kept in the memory cache and
 * shown in the ImageView that last asked for that path.
 */
public abstract class ImageDBFetcher {

	private static final String TAG = "ImageDBFetcher";

	/**
	 * Static, so every fetcher shares these two threads and at most two images load at once; as
	 * daemons they never keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			return thread;
		}
	});

	protected Context mContext;
	protected int mImageWidth;
	protected int mImageHeight;

	/**
	 * Volatile because workers read it while closeCache may set it to null on the main thread.
	 */
	private volatile ImageCache mImageCache;
	private int mLoadingImageResId;
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Guarded by mPauseWorkLock; tasks wait on that lock while this is true.
	 */
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The load each ImageView waits for; touched on the main thread only. */
	private final Map<ImageView, LoadTask> mTasks = new WeakHashMap<ImageView, LoadTask>();

	/**
	 * Square images of imageSize pixels; loaded images replace the loading image at once, so
	 * fadeIn is not used.
	 */
	public ImageDBFetcher(Context context, int imageSize, boolean fadeIn) {
		this(context, imageSize, imageSize);
	}

	public ImageDBFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * Writes the image bytes for path into out; true when the bytes were written.
	 */
	abstract public boolean queryAndWriteToStream(String path, OutputStream out);

	/**
	 * Drawable or color resource shown while an image loads.
	 */
	public void setLoadingImage(int resId) {
		mLoadingImageResId = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * While set, loads not yet started end without fetching anything.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes the waiting tasks, so they see the exit flag and end instead of
		// sleeping.
		setPauseWork(false);
	}

	/**
	 * While set, background loads wait before fetching, e.g. while a list is flung.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes every waiting LoadTask; each one then checks again whether to go on.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * The cache lives in memory only, so there is nothing to write out.
	 */
	public void flushCache() {
	}

	/**
	 * Cancels the loads still waiting and lets go of the cache. The cache itself stays with its
	 * retained fragment for a re-created activity and goes when the activity finishes.
	 */
	public void closeCache() {
		// Marks tasks cancelled and empties the map, so any result still posted finds no entry and
		// is dropped.
		for (LoadTask task : mTasks.values()) {
			task.cancelled = true;
		}
		mTasks.clear();
		mImageCache = null;
		// Wakes paused tasks so they see cancelled and end.
		setPauseWork(false);
	}

	/**
	 * Shows the image of path in imageView: at once from the cache, else after a background load,
	 * with the loading image meanwhile. Call on the main thread.
	 */
	public void loadImage(String path, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		LoadTask pending = mTasks.get(imageView);
		if (pending != null) {
			// A view that already waits for the same path keeps its load; a view reused for
			// another path cancels the old one, so the old image can never land on it.
			if (path != null && path.equals(pending.path)) {
				return;
			}
			pending.cancelled = true;
			mTasks.remove(imageView);
		}
		if (path == null) {
			// A null path only shows the loading image.
			setLoadingImage(imageView);
			return;
		}
		// Copied once, since closeCache may null the field at any time.
		ImageCache imageCache = mImageCache;
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		setLoadingImage(imageView);
		LoadTask task = new LoadTask(path, imageView);
		// Registered before execution, so finish can find the task as the view's current load.
		mTasks.put(imageView, task);
		EXECUTOR.execute(task);
	}

	private void setLoadingImage(ImageView imageView) {
		if (mLoadingImageResId != 0) {
			imageView.setImageResource(mLoadingImageResId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Reads the bytes of path through the subclass and decodes them to at least the requested
	 * size; null when nothing usable was written.
	 */
	private Bitmap processBitmap(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A false return or no bytes at all means no image.
		if (!queryAndWriteToStream(path, out) || out.size() == 0) {
			return null;
		}
		byte[] data = out.toByteArray();
		return decodeSampledBitmap(data, mImageWidth, mImageHeight);
	}

	/**
	 * Decodes data skipping pixels in powers of two, as long as the result stays at least
	 * reqWidth x reqHeight.
	 */
	private static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass reads only the size, so the sample size can be chosen before any pixels are
		// allocated.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Without a positive requested size the image is decoded at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Both sides must stay at least the requested size, e.g. 1280x720 for 200x200: 640x360
		// fits, giving 2, but 320x180 does not, so 2 is used and the image is decoded at 640x360.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private class LoadTask implements Runnable {
		final String path;
		final ImageView imageView;
		volatile boolean cancelled;

		LoadTask(String path, ImageView imageView) {
			this.path = path;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			synchronized (mPauseWorkLock) {
				// Loops because notifyAll wakes every task, and the flags are checked again after
				// each wake.
				while (mPauseWork && !cancelled && !mExitTasksEarly) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						// An interrupted task returns at once without posting any result.
						return;
					}
				}
			}
			// Checked after the wait, since the task may have been cancelled or exit set while it
			// slept.
			if (cancelled || mExitTasksEarly) {
				finish(null);
				return;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(path);
			} catch (Exception e) {
				LogUtil.d(TAG, "load failed: " + path + " " + e);
			} catch (OutOfMemoryError e) {
				LogUtil.d(TAG, "load out of memory: " + path);
			}
			ImageCache imageCache = mImageCache;
			// No cache after closeCache; the bitmap is still posted but finish drops it, since
			// mTasks was cleared.
			if (bitmap != null && imageCache != null) {
				imageCache.addBitmapToCache(path, bitmap);
			}
			finish(bitmap);
		}

		private void finish(final Bitmap bitmap) {
			// mTasks and the ImageView may only be touched on the main thread.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The view has since been given another load or was cleared, so this result is
					// not for it.
					if (mTasks.get(imageView) != LoadTask.this) {
						return;
					}
					mTasks.remove(imageView);
					// cancelled may be set between the post and this run, so it is checked again
					// here.
					if (bitmap != null && !cancelled) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
