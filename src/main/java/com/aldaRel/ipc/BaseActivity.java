/*
 * Base screen that subclasses inherit for shared lifecycle behaviour. It registers itself in the
 * application's activity list and installs a session error listener that shows a forced-offline
 * notice. It also reports page starts and ends to analytics. onPause stamps the leave time into
 * Constant.LEAVE_TIME and sets the program-back preference. onResume compares that stamp with
 * Constant.LEAVE_DURATIME_TIME; if the app was away longer, it stops the background service,
 * clears notifications, finishes the tracked screens and opens the login screen.
 */
package com.aldaRel.ipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.Constant;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.entity.Session;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * ClassName: BaseActivity 
 * @Description: activity基类
 */
public class BaseActivity extends FragmentActivity {
	protected final String TAG = getClass().getSimpleName();
	protected Activity context;
	protected Chuango chuango;
	private Session session;
	/** The listener this screen set on the session; taken off again at destroy if still set. */
	protected Session.OnSessionErrorStateListener sessionErrorListener;
	protected long homeClickBack = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.chuango = Chuango.getInstance();
		chuango.addActivity(this);
		// 保证session没被销毁
		session = Velravik.getSession();
		if (session != null) {
			// Assigning the field inside the same expression lets onDestroy check that the session
			// still holds this screen's listener, so a listener set later by another screen is not
			// cleared.
			session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
					// For any other state res stays 0, and that 0 is what reaches
					// OffLine.forceOfflineShow.
					int res = 0;
					if (state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {
						res = R.string.force_offline;

					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.expire) {
						res = R.string.force_offline_expire;

					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) {
						res = R.string.force_offline_off;

					}
					OffLine.forceOfflineShow(context, res);
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		long Last_time = System.currentTimeMillis();
		// Example: with LEAVE_DURATIME_TIME at 4500 and the last pause 5000 ms ago, 5000 > 4500
		// and the app restarts at login; a LEAVE_TIME of 0 skips the check.
		if (Constant.LEAVE_TIME != 0 && Last_time - Constant.LEAVE_TIME > Constant.LEAVE_DURATIME_TIME
				&& GlobalPrefs.getPreferences(this).getProgramBack()) {
			this.context.stopService(new Intent("velravikService").setPackage(getPackageName()));
			Chuango.getInstance().cancelAllNotification();
			Chuango.getInstance().finishActivity();
			context.finish();
			this.context.startActivity(new Intent(this.context, LoginActivity.class));
			// Clearing the flag keeps the login screen's own onResume from repeating the restart,
			// since LEAVE_TIME still holds the old pause time.
			GlobalPrefs.getPreferences(this).putProgramBack(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		// The pause time goes both to this field and to the shared Constant.LEAVE_TIME, which the
		// next onResume of any subclass compares against.
		homeClickBack = System.currentTimeMillis();
		Constant.LEAVE_TIME = homeClickBack;
		GlobalPrefs.getPreferences(this).putProgramBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		chuango.removeActivity(this);
		if (session != null && session.getOnSessionErrorListener() == sessionErrorListener) {
			session.setOnSessionErrorListener(null);
		}
	}
}
