package com.aldaRel.ipc.bitmap;

import android.content.Context;

import com.aldaRel.ipc.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A subclass of {@link ImageDBFetcher} that reads image data from an http or https URL.
 */
public class ImageHttpFetcher extends ImageDBFetcher {

	private static final int TIMEOUT_MS = 15000;

	public ImageHttpFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	/**
	 * Writes the body of the URL into out. Other paths, failed connections and answers other
	 * than 2xx return false. The caller owns out.
	 */
	@Override
	public boolean queryAndWriteToStream(String path, OutputStream out) {
		if (path == null || !(path.startsWith("http://") || path.startsWith("https://"))) {
			LogUtil.d("LoadImage", "not an http url: " + path);
			return false;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtil.d("LoadImage", "http " + code + " for " + path);
				return false;
			}
			in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			LogUtil.d("LoadImage", "Exception query image : " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
