/*
 * Supplies raw image bytes to the ImageDBFetcher base by writing them to a stream for a given
 * path. queryAndWriteToStream chooses a source from the path: an "http" prefix streams from the
 * URL, a path ending in mp4 (any case) gets a video thumbnail encoded as PNG, and any other path
 * is read as a local file. It returns true once the bytes are written and false after any
 * exception. An input stream that was opened is closed in the finally block.
 */
package com.aldaRel.ipc.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.aldaRel.ipc.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A subclass of {@link ImageDBFetcher} that reads image data from a URL, a video thumbnail or a local file.
 *
 */
public class ImageFetcher extends ImageDBFetcher {
	
    public static final String PHOTO_CACHE_DIR = "photo_thumbs";
	

    
	public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize, false);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }
    
	@Override
	public boolean queryAndWriteToStream(String path, OutputStream out) {

		// Reports success while writing nothing.
		if(path == null){
			LogUtil.d("LoadImage","file path is null!");
			return true;
		}
		
		InputStream in = null;
		try {
			// 从url获取图片
			byte[] buffer = null;
			
			// The prefix test also matches https URLs.
			if(path.startsWith("http")){
			    URL url = null;
				LogUtil.d("http","---------> "+path);
			    url = new URL(path);
				in = url.openStream();
				
			    // Copies in 1024-byte chunks until read returns -1.
			    buffer = new byte[1024];
			    int flag;
			    while ((flag = in.read(buffer)) != -1) {
			        out.write(buffer, 0, flag);    
			    }
			    return true;
			}

			if (path.toLowerCase().endsWith("mp4")) {
				// Kind 1 selects the mini thumbnail. If no frame can be extracted the bitmap is
				// null, so compress throws and the generic catch returns false.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// Recycled right after encoding, since only the PNG bytes in the stream are
				// needed.
				bitmap.recycle();
				return true;
			}
			
			// 获得图片的inputstream流
			in = new FileInputStream(path);

			// 写到outstream流中
		    buffer = new byte[1024];
		    int flag;
		    while ((flag = in.read(buffer)) != -1) {
		        out.write(buffer, 0, flag);    
		    }
		    return true;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			LogUtil.d("LoadImage","Exception query image : FileNotFoundException");
		} catch (final IOException e) {
			e.printStackTrace();
			LogUtil.d("LoadImage","Exception query image : IOException");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("LoadImage","Exception query image : Exception");
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when one of the catches above has handled an exception.
		return false;
	}
}
