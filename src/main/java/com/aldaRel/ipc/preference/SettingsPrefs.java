/*
 * Stores the auto-login flag under the "settings" module through the non-global BasePrefs boolean
 * helpers. getPreferences lazily creates one shared instance, and the constructor is private.
 */
package com.aldaRel.ipc.preference;

import android.content.Context;

public class SettingsPrefs extends BasePrefs {

    private SettingsPrefs(Context context) {
        super(context);
    }

    private static SettingsPrefs mPreferences;

    /**
     * The whole method is synchronized, so concurrent first calls build just one instance, and the
     * first Context passed is the one kept.
     */
    public static synchronized SettingsPrefs getPreferences(Context context) {
        if (mPreferences == null) {
            synchronized (SettingsPrefs.class) {
                mPreferences = new SettingsPrefs(context);
            }
        }
        return mPreferences;
    }

    @Override
    protected String getModuleName() {
        return "settings";
    }

    public void setAutoLogin(Boolean isAutoLogin) {
        this.putBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN,
                isAutoLogin);
    }

    public boolean isAutoLogin() {
        return this.getBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN);
    }

    /**
     * Removes the key instead of writing false, so isAutoLogin then returns what
     * BasePrefs.getBoolean gives for an absent key.
     */
    public void removeAutoLogin() {
        this.removeBoolean(SettingsPrefsKey.KEY_IS_AUTO_LOGIN);
    }

}
