/*
 * showToast either runs its display step in place or posts it through a handler made on first use.
 * The toast field is read and written only inside that step, which always runs on the main thread.
 */
package com.aldaRel.ipc.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.aldaRel.ipc.Chuango;

/**
 * 提示工具
 * Shows a short toast with the application context, so it works from activities, services and
 * worker threads. The toast is always shown on the main thread; a newer message replaces the one
 * still on screen.
 */
public class ToastUtil {

	private static Handler handler;
	private static Toast toast;

	public static void showToast(final int resId) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(Chuango.getInstance(), resId, Toast.LENGTH_SHORT);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			getHandler().post(show);
		}
	}

	/**
	 * Synchronized so two worker threads calling at once create only one handler.
	 */
	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
