/*
 * Holds the key strings that GlobalPrefs reads and writes. Most are complete keys. A few are
 * fragments that GlobalPrefs joins to a user or account name.
 */
package com.aldaRel.ipc.preference;

public class GlobalPrefsKey{
    public static final String KEY_PASSCODE = "pass_code";
    public static final String KEY_PASSCODE_SET = "pass_code_set";
    public static final String KEY_PROGRAM_BACK = "program_run_in_back";
    public static final String KEY_REGIST_ENTER_NAME = "regist_enter_name";
    public static final String KEY_FINE_ENTER_NAME = "find_enter_name_name";
    public static final String KEY_LOGIN_ACCOUNT_NAME = "history_account_names";
    public static final String KEY_LAST_LOGIN_ACCOUNT_NAME = "last_login_account_name";
    public static final String KEY_LOGIN_FIRST_TIME = "login_first_time";
    /**
     * Appended after an email name to form a time key; KEY_FIND below is used the same way.
     */
    public static final String KEY_REGIST =  "regist";
    public static final String KEY_FIND =  "find";
    /**
     * Put in front of a user name to form a send-result key; KEY_FIND_SEND below is used the same
     * way.
     */
    public static final String KEY_REGIST_SEND =  "regist_send";
    public static final String KEY_FIND_SEND =  "find_send";
    public static final String KEY_USER_ID = "user_id";//保存用户id
    public static final String ADD_DEVICE_NAME = "add_device_name";

}
