/*
 * Holds one public action string for Intents.
 */
package com.aldaRel.ipc.notification;

public class IntentAction {

    public static final String ACTION_ADD_DEVICE_TO_MAIN = "com.chuango.ipc.action.GOTO_MAIN";
}
