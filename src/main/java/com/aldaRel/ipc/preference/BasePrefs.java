/*
 * Base for typed settings stores backed by SharedPreferences. Global keys go to the file Android
 * uses for the app's default preferences, module keys to a file named by getModuleName(); both
 * files are opened lazily, and removeCachedPrefs forgets them. Every write uses commit, which
 * saves synchronously before returning, and its result is ignored.
 */
package com.aldaRel.ipc.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings. The "global" keys of every module share one file; the other keys are kept in
 * a file of the module, named by getModuleName(). A missing string reads "" and a missing
 * boolean false.
 */
public abstract class BasePrefs {

	private final Context mContext;
	/** The open files; opened again on first use after removeCachedPrefs. */
	private SharedPreferences mGlobalPrefs;
	private SharedPreferences mModulePrefs;

	public BasePrefs(Context context) {
		// The application context is kept, so no Activity stays referenced by a long-lived prefs
		// object.
		this.mContext = context.getApplicationContext();
	}

	protected abstract String getModuleName();

	private synchronized SharedPreferences getGlobalPrefs() {
		if (mGlobalPrefs == null) {
			// Package name plus "_preferences" is the name of the app's default preferences file,
			// so these keys are shared with it.
			mGlobalPrefs = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
					Context.MODE_PRIVATE);
		}
		return mGlobalPrefs;
	}

	private synchronized SharedPreferences getModulePrefs() {
		if (mModulePrefs == null) {
			// getModuleName is first called here, on first use, not in the constructor, so a
			// subclass's fields are set by then.
			mModulePrefs = mContext.getSharedPreferences(getModuleName(), Context.MODE_PRIVATE);
		}
		return mModulePrefs;
	}

	/**
	 * Drops the open files, so the next read takes the values as they are saved now.
	 */
	public synchronized void removeCachedPrefs() {
		mGlobalPrefs = null;
		mModulePrefs = null;
	}

	protected void putGlobalString(String key, String value) {
		getGlobalPrefs().edit().putString(key, value).commit();
	}

	protected String getGlobalString(String key) {
		// A missing key reads as the empty string, so callers cannot tell it from a saved "".
		return getGlobalPrefs().getString(key, "");
	}

	protected void removeGlobalString(String key) {
		getGlobalPrefs().edit().remove(key).commit();
	}

	protected void putGlobalBoolean(String key, boolean value) {
		getGlobalPrefs().edit().putBoolean(key, value).commit();
	}

	protected boolean getGlobalBoolean(String key) {
		return getGlobalPrefs().getBoolean(key, false);
	}

	protected void putString(String key, String value) {
		getModulePrefs().edit().putString(key, value).commit();
	}

	protected String getString(String key) {
		return getModulePrefs().getString(key, "");
	}

	/**
	 * A null value removes the key.
	 */
	protected void putBoolean(String key, Boolean value) {
		// null removes the key, so a later getBoolean reads false again.
		if (value == null) {
			removeBoolean(key);
		} else {
			getModulePrefs().edit().putBoolean(key, value.booleanValue()).commit();
		}
	}

	protected boolean getBoolean(String key) {
		return getModulePrefs().getBoolean(key, false);
	}

	protected void removeBoolean(String key) {
		getModulePrefs().edit().remove(key).commit();
	}
}
