/*
 * Holds the key name for SettingsPrefs' auto-login flag.
 */
package com.aldaRel.ipc.preference;

public class SettingsPrefsKey {

    public static final String KEY_IS_AUTO_LOGIN = "is_auto_login";
}
