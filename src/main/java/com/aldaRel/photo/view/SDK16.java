/*
 * Wraps View.postOnAnimation, a Jelly Bean API, to schedule a Runnable for the view's next
 * animation frame.
 */
package com.aldaRel.photo.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
