/*
 * Application object that holds a static reference to itself, a list of open activities, the
 * notification manager and a string-keyed object cache that screens use to hand values to one
 * another. onCreate fills all of these, so getInstance returns null and the other methods cannot
 * work until it has run. Notifications use two fixed ids: a progress notice under one id and a
 * finished notice under the other, which cancels the first before it is posted.
 */
package com.aldaRel.ipc;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: Chuango 
 * @Description: application入口类
 */
public class Chuango extends Application {

	/** 当前application对象 */
	private static Chuango app;

	/** 需要全局管理的Activity队列管理 */
	private List<Activity> mActivityList;

	/** 全局缓存 */
	private Map<String, Object> cache;

	/** 状态栏管理器 */
	private NotificationManager mNotificationManager;
	/**
	 * createMsgNotify posts under NOTIFY_ONE; createMsgNotifyFinish cancels NOTIFY_ONE before
	 * posting under NOTIFY_TWO, so the finished notice replaces the progress one.
	 */
	private static final int NOTIFY_ONE = 0;
	private static final int NOTIFY_TWO = 1;

	@Override
	public void onCreate() {
		app = this;
		this.mActivityList = new LinkedList<Activity>();
		this.cache = new HashMap<String, Object>();
		mNotificationManager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

    /**
     * 获取当前application对象
     *
     * @return Chuango
     */
    public static Chuango getInstance() {
        return app;
    }

	/**
	 * 将对象支持全局缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void putCache(String key, Object value) {
		cache.put(key, value);
	}

	/**
	 * 从缓存中取对象
	 * 
	 * @param key
	 * @param isdelete
	 *            是否删除缓存对应的对象
	 */
	public Object getCache(String key, boolean isdelete) {
		// Example: getCache("k", true) returns the value and removes it, so a second call returns
		// null; getCache("k", false) leaves it for later readers. A missing key gives null either
		// way.
		return isdelete ? cache.remove(key) : cache.get(key);
	}

	/**
	 * 从缓存中取对象
	 * 
	 * @param key
	 */
	public Object getCache(String key) {
		// The one-argument form removes the entry, so a value read this way can be read only once.
		return getCache(key, true);
	}

	/**
	 * 添加一个Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		this.mActivityList.add(activity);
	}

	/**
	 * 移除一个Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		this.mActivityList.remove(activity);
	}

	/**
	 * Finishes each tracked activity without emptying the list; entries leave it when
	 * BaseActivity.onDestroy calls removeActivity.
	 */
	public void finishActivity() {
		if (mActivityList == null) {
			return;
		} else {
			for (Activity activity : mActivityList) {
				activity.finish();
			}
		}
	}

	/** 带进度条的通知栏 */
	public void createMsgNotify(int id) {
		Notification nf = new Notification(R.drawable.app_chuango_icon, this.getResources().getString(id), System.currentTimeMillis());
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.notification_progressbar);
		// A max of 0 with indeterminate set to true gives a moving bar instead of a measured fill.
		rv.setProgressBar(R.id.noti_progress, 0, 0, true);
		rv.setTextViewText(R.id.noti_tv, this.getResources().getString(id));
		nf.contentView = rv;
		nf.flags |= Notification.FLAG_AUTO_CANCEL;
		nf.defaults |= Notification.DEFAULT_SOUND;
		// Vibration pattern in milliseconds: wait 100, vibrate 250, wait 100, vibrate 500.
		long[] vibrate = { 100, 250, 100, 500 };
		nf.vibrate = vibrate;
		mNotificationManager.notify(NOTIFY_ONE, nf);
	}

	@SuppressWarnings("deprecation")
	public void createMsgNotifyFinish(int id) {
		NotificationCompat.Builder mBuild = new NotificationCompat.Builder(app);
		mBuild.setSmallIcon(R.drawable.app_chuango_icon);
		mBuild.setContentTitle(app.getString(R.string.app_name));
		mBuild.setContentText(this.getResources().getString(id));
		mBuild.setAutoCancel(true);
		Notification notify = mBuild.build();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.defaults |= Notification.DEFAULT_SOUND;
		long[] vibrate = { 100, 250, 100, 500 };
		notify.vibrate = vibrate;
		mNotificationManager.cancel(NOTIFY_ONE);
		mNotificationManager.notify(NOTIFY_TWO, notify);
	}
	
	public void cancelAllNotification(){
		// Guards against a call made before onCreate has set the manager.
		if(mNotificationManager!=null){
			mNotificationManager.cancel(NOTIFY_ONE);
			mNotificationManager.cancel(NOTIFY_TWO);
		}
	}
}
