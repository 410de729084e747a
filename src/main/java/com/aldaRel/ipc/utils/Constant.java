package com.aldaRel.ipc.utils;

/**
 * 全局状态
 * Values shared between screens for the running process; nothing here is saved.
 */
public class Constant {

	/** Time in ms of the last pause of a screen; 0 while no pause has been recorded. */
	public static long LEAVE_TIME = 0;

	/** Longest time in ms the app may stay in the background before a new login is asked for. */
	public static long LEAVE_DURATIME_TIME = 4500;

	/** Set after the password was changed, so the login screen clears the saved password field. */
	public static boolean MODIFY_PASSWORD = false;

	/** Set when the main screen was opened by a login. */
	public static boolean START_FROM_LOGIN = false;

	/** Set while the system settings page is the current page of the main screen. */
	public static boolean START_FROM_SYSTEM_SET = false;

	/** Password of the current login, "" after logout. */
	public static String USER_PASSWORD = "";

	/** Set when a photo was deleted in the photo viewer, so the folder list is read again. */
	public static boolean DELETE_PHOTO_VIEW_ITEM = false;
}
