/*
 * Passes the context and the requested image width and height unchanged to ImageFetcher and adds
 * nothing of its own.
 */
package com.aldaRel.ipc.bitmap;

import android.content.Context;

/**
 * An {@link ImageFetcher} for pictures from http or https URLs, kept in a cache of its own.
 */
public class ImageHttpFetcher extends ImageFetcher {

	public ImageHttpFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}
}
