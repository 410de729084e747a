/*
 * Turns a session-ending failure code into a forced return to the login screen. forceOffline picks
 * the message and hands it to forceOfflineShow, which moves to the UI thread and shows a
 * two-button dialog, shows a toast, or leaves at once. leave starts login, asks the application
 * instance to finish its screens, then finishes the calling screen. Callers use the boolean to
 * know whether the code is still theirs to handle.
 */
package com.aldaRel.ipc.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.utils.ToastUtil;

/**
 * 强制下线
 * Ends the screens of a session the platform has ended and leads back to the login screen.
 */
public class OffLine {

	/** 会话过期 */
	private static final int CODE_EXPIRE = 201;
	private static final int CODE_EXPIRE_OTHER = 307;
	/** 异地登录, 强制下线 */
	private static final int CODE_FORCED_OFF = 331;

	/**
	 * Handles the failure codes that mean the session is over: 201 and 307 (expired) and 331
	 * (logged in elsewhere). Returns true when the code was one of them and the notice is shown;
	 * false for every other code, which is left to the caller.
	 */
	public static boolean forceOffline(Activity context, int code) {
		// Both expiry codes share the expired text and 331 gets the forced-off text; any other
		// code, such as 500, returns false and touches no UI.
		switch (code) {
		case CODE_EXPIRE:
		case CODE_EXPIRE_OTHER:
			forceOfflineShow(context, R.string.force_offline_expire);
			return true;
		case CODE_FORCED_OFF:
			forceOfflineShow(context, R.string.force_offline);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Shows the notice with the given text; OK opens the login screen and closes every open
	 * screen, cancel only closes the notice. With resId 0 there is no text to show and the login
	 * screen opens at once. A finishing screen shows no dialog, only a toast of the text.
	 */
	public static void forceOfflineShow(final Activity context, final int resId) {
		if (context == null) {
			return;
		}
		// Dialogs and toasts must be made on the UI thread, so the work is posted even when the
		// caller is a network worker thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (resId == 0) {
					leave(context);
					return;
				}
				// A dialog on a finishing screen would have no window to attach to, so only a
				// toast appears and no navigation happens.
				if (context.isFinishing()) {
					ToastUtil.showToast(resId);
					return;
				}
				new AlertDialog.Builder(context)
						.setTitle(context.getResources().getString(R.string.alert))
						.setMessage(context.getResources().getString(resId))
						.setPositiveButton(context.getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								leave(context);
							}
						}).setNegativeButton(context.getResources().getString(R.string.cancel), null)
						.show();
			}
		});
	}

	/**
	 * The login screen is started before the open screens are closed, so it is not one of them.
	 */
	private static void leave(Activity context) {
		context.startActivity(new Intent(context, LoginActivity.class));
		Chuango app = Chuango.getInstance();
		if (app != null) {
			app.finishActivity();
		}
		context.finish();
	}
}
