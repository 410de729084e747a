/*
 * Keeps app-wide values such as the passcode, the account names, the per-account passwords and the
 * registration and recovery email state, using BasePrefs helpers under the module name "global".
 * One shared instance is created lazily by getPreferences. Most entries use fixed keys from
 * GlobalPrefsKey. The password, time and send-result entries build their keys from an account or
 * user name, so the same name must be passed in when writing and reading.
 */
package com.aldaRel.ipc.preference;

import android.content.Context;

public class GlobalPrefs extends BasePrefs {

    private static GlobalPrefs mInstance;

    /**
     * Not synchronized. The Context from the first call is kept, and later contexts are ignored.
     */
    public static GlobalPrefs getPreferences(Context context) {
        if (mInstance == null) {
            mInstance = new GlobalPrefs(context);
        }
        return mInstance;
    }

    /**
     * Public, so callers may also build separate instances next to the shared one.
     */
    public GlobalPrefs(Context context) {
        super(context);
    }

    @Override
    protected String getModuleName() {
        return "global";
    }

    /**
     * The passcode on/off state uses the global boolean helper, while the passcode itself uses the
     * plain putString and getString helpers.
     */
    public void putPassCodeState(boolean open) {
        putGlobalBoolean(GlobalPrefsKey.KEY_PASSCODE, open);
    }

    public boolean getPassCodeState() {
        return getGlobalBoolean(GlobalPrefsKey.KEY_PASSCODE);
    }

    public void putPassCode(String passcode) {
        putString(GlobalPrefsKey.KEY_PASSCODE_SET, passcode);
    }

    public String getPassCode() {
        return getString(GlobalPrefsKey.KEY_PASSCODE_SET);
    }



    public void putProgramBack(boolean inBack) {
        putGlobalBoolean(GlobalPrefsKey.KEY_PROGRAM_BACK, inBack);
    }

    public boolean getProgramBack() {
        return getGlobalBoolean(GlobalPrefsKey.KEY_PROGRAM_BACK);
    }

    /**
     * 保存登陆ID
     * @param accountName
     */
    public void putHistoryAccountName(String accountName) {
        putGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME, accountName);
    }

    public String getHistoryAccountName() {
        return getGlobalString(GlobalPrefsKey.KEY_LOGIN_ACCOUNT_NAME);
    }

    /**
     * 保存accountName对应密码
     * @param accountName
     * @param password
     */
    public void putAccountPwd(String accountName, String password) {
        // The key is the account name plus "_pwd", e.g. "alice" gives "alice_pwd". getAccountPwd
        // and removeAccountPwd build the same key.
        putGlobalString(accountName + "_pwd", password);
    }

    public String getAccountPwd(String accountName) {
        return getGlobalString(accountName + "_pwd");
    }

    public void removeAccountPwd(String accountName) {
        removeGlobalString(accountName + "_pwd");
    }

    public void putLastLoginAccountName(String accountName) {
        putGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME, accountName);
    }

    /**
     * DeviceListHolder lowercases this value and compares it with each device's owner name.
     */
    public String getLastLoginAccountName() {
        return getGlobalString(GlobalPrefsKey.KEY_LAST_LOGIN_ACCOUNT_NAME);
    }

    public void putLoginShowIntro(boolean login_first) {
        putGlobalBoolean(GlobalPrefsKey.KEY_LOGIN_FIRST_TIME, login_first);
    }

    public boolean getLoginShowIntro() {
        return getGlobalBoolean(GlobalPrefsKey.KEY_LOGIN_FIRST_TIME);
    }

    public void putAllRegistRnterEmail(String regist_email) {
        putGlobalString(GlobalPrefsKey.KEY_REGIST_ENTER_NAME, regist_email);
    }
    public String getAllRegistRnterEmail(){
        return getGlobalString(GlobalPrefsKey.KEY_REGIST_ENTER_NAME);
    }
    public void putRegistRnterEmailTime(String name,String time) {
        putGlobalString(name + GlobalPrefsKey.KEY_REGIST, time);
    }
    public String getRegistRnterEmailTime(String name) {
        return getGlobalString(name + GlobalPrefsKey.KEY_REGIST);
    }
    public void putAllFindRnterEmail(String find_email) {
        putGlobalString(GlobalPrefsKey.KEY_FINE_ENTER_NAME, find_email);
    }
    public String getAllFindRnterEmail(){
        return getGlobalString(GlobalPrefsKey.KEY_FINE_ENTER_NAME);
    }
    public void putFindRnterEmailTime(String name,String time) {
        putGlobalString(name + GlobalPrefsKey.KEY_FIND, time);
    }
    public String getFindRnterEmailTime(String name) {
        return getGlobalString(name + GlobalPrefsKey.KEY_FIND);
    }
    public void putRegistSendResult(String username, boolean sent) {
        putGlobalBoolean(GlobalPrefsKey.KEY_REGIST_SEND + username, sent);
    }
    public boolean getRegistSendResult(String username) {
        return getGlobalBoolean(GlobalPrefsKey.KEY_REGIST_SEND + username);
    }
    public void putFindSendResult(String username, boolean sent) {
        putGlobalBoolean(GlobalPrefsKey.KEY_FIND_SEND + username, sent);
    }
    public boolean getFindSendResult(String username) {
        return getGlobalBoolean(GlobalPrefsKey.KEY_FIND_SEND + username);
    }
    /**
     * The value is kept as a String, not a number.
     */
    public void putDeviceNameNumber(String nameNumber) {
        putGlobalString(GlobalPrefsKey.ADD_DEVICE_NAME, nameNumber);
    }
    public String getDeviceNameNumber(){
        return getGlobalString(GlobalPrefsKey.ADD_DEVICE_NAME);
    }
}
