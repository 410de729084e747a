/*
 * Stores snapshots, recording pictures and per-account device pictures under the app's files
 * folder, reached through the application instance. The save methods resolve a folder with getDir
 * or getDeviceThumbPath and build a name with newDatedFile and fileName. They then write JPEG
 * through saveBitmap, while readers go through decode, which samples the picture down to bound
 * memory. Naming and writing of dated files happen inside one lock on the class. Every step
 * returns early with null or nothing when the application instance, the folder or the input is
 * missing.
 */
package com.aldaRel.ipc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.velravik.video.sdk.platform.entity.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 * Snapshots, recordings and device pictures, all in the app's own files folder:
 * <pre>
 * snapshot/DEVICE(yyyyMMdd_HHmmss).jpg       snapshots
 * recode/DEVICE(yyyyMMdd_HHmmss).mp4         recordings, each with a .jpg of the same name
 * thumb/ACCOUNT/DEVICE.jpg                   last picture of a device, per login name
 * </pre>
 * DEVICE is the device id in capitals and digits only, so the text in parentheses is the first
 * one of the path and "mp4" appears only in the extension of a recording. Two files of the same
 * second get "_1", "_2"... after the parentheses.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	private static final String SNAPSHOT_DIR = "snapshot";
	private static final String RECODE_DIR = "recode";
	private static final String THUMB_DIR = "thumb";
	private static final String DEFAULT_NAME = "IPC";

	/** Longest side of a folder or list picture. */
	private static final int SNAPSHOT_THUMB_SIZE = 256;
	/** Longest side of a device picture in the device list. */
	private static final int DEVICE_THUMB_SIZE = 640;

	/**
	 * 截图目录, null when it cannot be made.
	 */
	public static File getSnapshotDir() {
		return getDir(SNAPSHOT_DIR);
	}

	/**
	 * 录像目录, null when it cannot be made.
	 */
	public static File getRecodeDir() {
		return getDir(RECODE_DIR);
	}

	/**
	 * 保存截图
	 */
	public static void saveSnapDir(Bitmap bitmap, Device device) {
		if (bitmap == null) {
			return;
		}
		File dir = getSnapshotDir();
		if (dir == null) {
			return;
		}
		// Picking the free name and writing it share one lock; otherwise another thread could find
		// the same name still free and write over it.
		synchronized (FileUtils.class) {
			File file = newDatedFile(dir, device, ".jpg", null);
			saveBitmap(bitmap, file, 90);
		}
	}

	/**
	 * 录像路径
	 * Returns the .mp4 path for a new recording and saves the picture as the .jpg beside it. The
	 * .mp4 itself is written by the recorder. The picture may be null. Null when the folder cannot
	 * be made.
	 */
	public static String saveRecodeDir(Bitmap bitmap, Device device) {
		File dir = getRecodeDir();
		if (dir == null) {
			return null;
		}
		File mp4;
		synchronized (FileUtils.class) {
			// The .jpg is also checked while naming, since the recorder writes the .mp4 later: a
			// picture already on disk marks the name as taken before its video exists.
			mp4 = newDatedFile(dir, device, ".mp4", ".jpg");
			if (bitmap != null) {
				saveBitmap(bitmap, jpgBeside(mp4), 90);
			}
		}
		return mp4.getAbsolutePath();
	}

	/**
	 * 保存设备图片
	 * The picture shown for the device in the device list of the logged in account.
	 */
	public static void saveImage(Device device, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The per-account folder may not exist yet, so it is made here rather than through getDir,
		// which only makes folders directly under the root.
		File file = getDeviceThumbPath(getLoginName(), device);
		if (file == null) {
			return;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			LogUtil.i(TAG, "cannot make " + dir);
			return;
		}
		synchronized (FileUtils.class) {
			saveBitmap(bitmap, file, 80);
		}
	}

	/**
	 * 设备图片, null when none was saved.
	 */
	public static Bitmap getDeviceThumb(Device device) {
		File file = getDeviceThumbPath(getLoginName(), device);
		if (file == null || !file.isFile()) {
			return null;
		}
		return decode(file.getAbsolutePath(), DEVICE_THUMB_SIZE);
	}

	/**
	 * File of the device picture for the account; it need not exist yet. Null without a device
	 * id or files folder. The login name is compared without case and outer spaces.
	 */
	public static File getDeviceThumbPath(String loginName, Device device) {
		if (device == null) {
			return null;
		}
		String id = fileName(device.getDeviceId());
		if (id == null) {
			return null;
		}
		File root = getRoot();
		if (root == null) {
			return null;
		}
		File dir = new File(root, THUMB_DIR);
		String account = loginName == null ? null : fileName(loginName.trim().toLowerCase(Locale.US));
		if (account != null) {
			dir = new File(dir, account);
		}
		return new File(dir, id + ".jpg");
	}

	/**
	 * 缩略图
	 * A small picture of the image file, null when the file is missing or not a picture.
	 */
	public static Bitmap getSnapshotThumb(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		return decode(path, SNAPSHOT_THUMB_SIZE);
	}

	private static File getRoot() {
		Chuango app = Chuango.getInstance();
		if (app == null) {
			return null;
		}
		return app.getFilesDir();
	}

	private static File getDir(String name) {
		File root = getRoot();
		if (root == null) {
			return null;
		}
		File dir = new File(root, name);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogUtil.i(TAG, "cannot make " + dir);
			return null;
		}
		return dir;
	}

	private static String getLoginName() {
		Chuango app = Chuango.getInstance();
		if (app == null) {
			return null;
		}
		return GlobalPrefs.getPreferences(app).getLastLoginAccountName();
	}

	/**
	 * DEVICE(yyyyMMdd_HHmmss)EXT in dir, numbered after the parentheses when the name, or the
	 * same name with otherExt, is taken.
	 */
	private static File newDatedFile(File dir, Device device, String ext, String otherExt) {
		String name = null;
		if (device != null) {
			name = fileName(device.getDeviceId());
		}
		if (name == null) {
			name = DEFAULT_NAME;
		}
		name = name.toUpperCase(Locale.US);
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String base = name + "(" + date + ")";
		File file = new File(dir, base + ext);
		int n = 1;
		// Numbering starts at 1: if B.jpg exists, the next tries are B_1.jpg, B_2.jpg and so on.
		// The name with ext removed and otherExt added is checked too, so a recording never takes
		// a name whose .jpg is present.
		while (file.exists() || (otherExt != null && new File(dir, file.getName().substring(0,
				file.getName().length() - ext.length()) + otherExt).exists())) {
			file = new File(dir, base + "_" + n + ext);
			n++;
		}
		return file;
	}

	private static File jpgBeside(File mp4) {
		String name = mp4.getName();
		// Relies on the name ending in .mp4, as newDatedFile builds it; the last four characters
		// are swapped for .jpg.
		return new File(mp4.getParentFile(), name.substring(0, name.length() - ".mp4".length()) + ".jpg");
	}

	/**
	 * Keeps letters, digits and "@._-"; null when nothing is left.
	 */
	private static String fileName(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '@' || c == '.' || c == '_' || c == '-') {
				sb.append(c);
			}
		}
		String name = sb.toString();
		// "." and ".." would name the folder itself or its parent, so they count as empty; "../"
		// keeps only "..", which returns null.
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return null;
		}
		return name;
	}

	private static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
		FileOutputStream out = null;
		try {
			// The stream is closed in finally on every path, including a failed compress or an
			// IOException; the result tells whether JPEG data was written.
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			if (!ok) {
				LogUtil.i(TAG, "picture not written: " + file);
			}
			return ok;
		} catch (IOException e) {
			LogUtil.i(TAG, "cannot write " + file + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.i(TAG, "cannot close " + file);
				}
			}
		}
	}

	/**
	 * Decodes the picture, halving its size until the longest side is at most about maxSide.
	 */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without pixels; a file that is not a picture leaves
		// a size of zero or less, which returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample doubles while the halved side still reaches maxSide. A 2000-pixel side with
		// maxSide 256 goes 1, 2, 4 and stops because 2000/8 = 250 < 256, so it decodes about 500
		// pixels across.
		while (side / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
