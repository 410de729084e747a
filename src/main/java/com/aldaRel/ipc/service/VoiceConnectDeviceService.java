/*
 * Polls the cloud session every ten seconds to learn whether a device being paired by voice has
 * come online, then registers it to the account under a numbered default name and reports the
 * outcome as a notification. onCreate reads the pending device id from the app cache, attaches a
 * session error listener and starts the timer. Each tick calls deviceGetState, and on ONLINE it
 * stops polling and calls addOnlineDevice, which sends deviceAdd. A shared counter limits polling
 * to twelve queries, after which switchCode turns the last recorded error code into a final
 * message.
 */
package com.aldaRel.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.AddDeviceVoiceConnectActivity;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener.SessionErrorState;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.DeviceGetStateResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls whether the device added by voice connection comes online, then adds it to the account.
 */
public class VoiceConnectDeviceService extends Service {

    /**
     * SDK session captured once in onCreate; every network call below is skipped while it is null.
     */
    private Session session;
    /**
     * Poll counter incremented on each timer tick; it is static, so all instances share it, and
     * stopService() resets it to 0.
     */
    private static int count;
    /**
     * Holds only device_id and is passed to deviceGetState on every tick.
     */
    private List<String> deviceList;
    private String device_id;
    private boolean timeStop;
    /**
     * Last error code from onCommandExecFailure, reported by switchCode when polling gives up
     * after tick 12.
     */
    private int failCode;
    /**
     * True when the default locale language is "zh"; it decides whether the name number is
     * zero-padded.
     */
    private boolean isCh;
    /**
     * Prefix of the name given to the added device, loaded from a string resource in onCreate.
     */
    public String DEVIDE_DEFAULT_NAME; // 设备默认名字
    private Timer timer;
    /**
     * Current polling task; null means none has been built yet or stopService() has cancelled it.
     */
    private TimerTask timerTask;
    /**
     * Number appended to the default name, computed as the highest stored number plus one.
     */
    private int deviceNumber;
    /**
     * Kept so onDestroy can tell whether the session still holds this listener before removing it.
     */
    private OnSessionErrorStateListener errorListener;

    /**
     * Set in onCreate so other code can reach the running service through getInstance().
     */
    public static VoiceConnectDeviceService voiceService;

    @Override
    public void onCreate() {
        super.onCreate();
        voiceService = this;

        // 获取设备的ID
        device_id = (String) Chuango.getInstance().getCache("add_device_voice_id", false);

        // LinkedList, 集合
        deviceList = new LinkedList<String>();
        deviceList.add(device_id);

        session = Velravik.getSession();
        // Example: with language "zh" the number 3 becomes "3", otherwise it becomes "03".
        String locale = Locale.getDefault().getLanguage();
        if ("zh".equals(locale)) {
            isCh = true;
        }
        DEVIDE_DEFAULT_NAME = getResources().getString(R.string.love_watch);

        if (session != null) {
            // Session errors only produce toasts; on expiry a re-login is also requested, and its
            // result callbacks do nothing.
            session.setOnSessionErrorListener(errorListener = new OnSessionErrorStateListener() {

                @Override
                public void onSessionError(SessionErrorState sessionErrorState) {
                    // 强制下线
                    if (sessionErrorState == SessionErrorState.forcedOff) {
                        ToastUtil.showToast(R.string.force_offline);
                    } else if (sessionErrorState == SessionErrorState.expire) {
                        // session过期
                        ToastUtil.showToast(R.string.force_offline_expire);
                        session.userReLogin(0, null, null, new platformResultHandler() {

                            @Override
                            public void onSuccess(PlatformResult result) {

                            }

                            @Override
                            public void onOtherFailure(PlatformResult result, HttpException e) {

                            }

                            @Override
                            public void onCommandExecFailure(PlatformResult result, int errorcode) {

                            }
                        });
                    } else if (sessionErrorState == SessionErrorState.disconnect) {
                        ToastUtil.showToast(R.string.force_offline_off);
                    }
                }
            });
        }
        LogUtil.i("iii", "service-----startService--");
        // Polling starts as soon as the service is created, so the device id must already be
        // cached when the service starts.
        startCheckDeviceOnline();
    }

    /**
     * Returns the instance recorded by onCreate, or constructs one directly if none exists; an
     * object built here has not run onCreate, so its fields stay unset.
     */
    public static VoiceConnectDeviceService getInstance() {
        if (voiceService == null) {
            voiceService = new VoiceConnectDeviceService();
        }
        return voiceService;
    }

    /**
     * Creates the timer once and builds the polling task unless timeStop is set; the task runs at
     * once and then every 10,000 ms.
     */
    private void startCheckDeviceOnline() {

        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            if (!timeStop) {

                synchronized (this) {

                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            // Tick 1 posts an "adding" notification, ticks 1 to 12 query the
                            // device state, and tick 13 gives up via switchCode with the last
                            // failCode. With a 10 s period the last query is sent at about 110 s
                            // and the give-up comes at about 120 s.
                            count++;
                            LogUtil.i("iii", "Voice-----count---->" + count);
                            if (count == 1) {
                                Chuango.getInstance().createMsgNotify(R.string.dev_voice_connect_adding);
                            }
                            if (count > 12) {
                                LogUtil.i("iii", "Voice-----count12-->");
                                switchCode(failCode);
                                count = 0;
                            } else {
                                if (session != null) {
                                    // The callbacks check count == 12, so only a reply to the
                                    // twelfth query ends the attempt with a failure; earlier
                                    // failures just let the next tick retry.
                                    session.deviceGetState(0, deviceList, 1, 2,
                                            new platformResultHandler() {

                                                @Override
                                                public void onSuccess(PlatformResult result) {
                                                    LogUtil.i("iii", "Voice-----onSuccess-->");
                                                    DeviceGetStateResult rel = (DeviceGetStateResult) result;
                                                    // Only the first state entry is read, matching the
                                                    // single id in deviceList.
                                                    OnlineType deviceState = rel.getDeviceState()
                                                            .get(0).getOnlineType();
                                                    LogUtil.i("iii",
                                                            "Voice-----onSuccess--deviceState-->"
                                                                    + (deviceState == OnlineType.ONLINE));
                                                    if (deviceState == OnlineType.ONLINE) {
                                                        // Polling is stopped before the add request so no
                                                        // further ticks fire while deviceAdd is pending.
                                                        stopService();
                                                        stopService(AddDeviceVoiceConnectActivity.intent_voice);
                                                        addOnlineDevice();
                                                    } else if (deviceState == OnlineType.OFFLINE) {
                                                        // An offline answer ends the attempt only when it
                                                        // replies to the twelfth query, and then it shows
                                                        // the offline message.
                                                        if (count == 12) {
                                                            stopService();
                                                            stopService(AddDeviceVoiceConnectActivity.intent_voice);
                                                            Chuango.getInstance().createMsgNotifyFinish(R.string.main_video_device_offline);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onOtherFailure(PlatformResult result,
                                                                           HttpException e) {
                                                    LogUtil.i("iii", "Voice-----onOtherFailure-->");
                                                    if (count == 12) {
                                                        stopService();
                                                        stopService(AddDeviceVoiceConnectActivity.intent_voice);
                                                        Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_add_fail);
                                                    }
                                                }

                                                @Override
                                                public void onCommandExecFailure(PlatformResult result,
                                                                                 int errorcode) {
                                                    LogUtil.i("iii", "Voice--ExecFailure---code---->" + errorcode + "----count-->" + count);
                                                    // Recorded so that a give-up at tick 13 reports this
                                                    // code.
                                                    failCode = errorcode;
                                                    // This code ends the attempt at once, whatever the
                                                    // count.
                                                    if (errorcode == 331) {// 强制下线
                                                        stopService();
                                                        stopService(AddDeviceVoiceConnectActivity.intent_voice);
                                                        Chuango.getInstance().createMsgNotifyFinish(R.string.force_offline);
                                                        return;
                                                    }
                                                    // On the twelfth query a command failure is reported
                                                    // straight away; switchCode also calls stopService,
                                                    // which resets the count.
                                                    if (count == 12) {
                                                        switchCode(errorcode);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    };
                }

            }
        }

        timer.schedule(timerTask, 0, 10000);
    }

    /**
     * Stops polling and the started service, then maps an error code to a final notification.
     * Several codes share one message, and any code not listed, including 0 when no failure was
     * recorded, falls to the generic add-failed message.
     */
    private void switchCode(int code) {
        stopService();
        stopService(AddDeviceVoiceConnectActivity.intent_voice);
        switch (code) {
            case 203:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_not_exist);
                break;
            case 204:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_id_already_have);
                break;
            case 210:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_other_add);
                break;
            case 331:
                Chuango.getInstance().createMsgNotifyFinish(R.string.force_offline);
                break;
            case 1210:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_other_add);
                break;
            case 1211:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_not_exist);
                break;
            case 1207:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_other_add);
                break;
            case 1208:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_not_exist);
                break;
            case 1213:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_id_already_have);
                break;
            case 1215:
                Chuango.getInstance().createMsgNotifyFinish(R.string.main_video_device_offline);
                break;
            default:
                Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_add_fail);
                break;
        }
    }

    // Returns the largest number in a list string such as "[1,2, 5]", or 0 if empty.
    private int getDeviceNameNumber(String string) {
        int number = 0;
        if (!TextUtils.isEmpty(string)) {
            if (string.contains("[")) {
                string = string.replace("[", "");
            }
            if (string.contains("]")) {
                string = string.replace("]", "");
            }
            // Example: "[1,2, 5]" without brackets splits into "1", "2" and " 5". Blank parts
            // count as 0 and the others are trimmed and parsed, so a non-numeric part throws
            // NumberFormatException.
            String[] str_nums = string.split(",");
            int[] arr = new int[str_nums.length];
            for (int i = 0; i < arr.length; i++) {
                if (str_nums[i].equals("") || str_nums[i].equals(" ")) {
                    arr[i] = 0;
                } else {
                    arr[i] = Integer.parseInt(str_nums[i].trim());
                }
            }
            // Sorting puts the largest value last; for the example the result is 5.
            Arrays.sort(arr);
            if (arr.length > 0) {
                number = arr[arr.length - 1];
            }
        }
        return number;
    }

    private void addOnlineDevice() {
        // Example: a stored "[4,]" becomes "4,", which splits into just "4" because split drops
        // trailing empty strings, so deviceNumber becomes 5.
        String numberList = GlobalPrefs.getPreferences(this).getDeviceNameNumber();
        deviceNumber = getDeviceNameNumber(numberList) + 1;
        String numTi = "";
        if (!isCh) {
            // Outside Chinese, numbers 1 to 9 get a leading zero (5 becomes "05"); 10 and above
            // are left as they are.
            if (deviceNumber < 10) {
                numTi = "0";
            }
        }
        String device_likeName = numTi + deviceNumber;

        // HTTP添加
        if (session != null) {
            // The name sent is the default prefix directly followed by the number string, such as
            // the prefix plus "05".
            session.deviceAdd(0, device_id, DEVIDE_DEFAULT_NAME + device_likeName,
                    new platformResultHandler() {

                        @Override
                        public void onSuccess(PlatformResult result) {
                            stopService();
                            stopService(AddDeviceVoiceConnectActivity.intent_voice);
                            Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_add_success);
                            // The saved list is replaced by a one-element list; List.toString of
                            // ["5,"] gives "[5,]", which getDeviceNameNumber reads back as 5, so
                            // only the latest number is stored.
                            List<String> nameNumber = new ArrayList<String>();
                            nameNumber.add(deviceNumber + ",");
                            GlobalPrefs.getPreferences(getApplicationContext()).putDeviceNameNumber(nameNumber.toString());
                        }

                        @Override
                        public void onOtherFailure(PlatformResult result, HttpException e) {
                            // On failure the number is stepped back, never below 0, and nothing is
                            // written to preferences.
                            if (deviceNumber > 0) {
                                deviceNumber = deviceNumber - 1;
                            }
                            stopService();
                            stopService(AddDeviceVoiceConnectActivity.intent_voice);
                            Chuango.getInstance().createMsgNotifyFinish(R.string.add_device_add_fail);
                        }

                        @Override
                        public void onCommandExecFailure(PlatformResult result, int errorcode) {
                            if (deviceNumber > 0) {
                                deviceNumber = deviceNumber - 1;
                            }
                            // switchCode both shows the message for this code and stops the
                            // service.
                            switchCode(errorcode);
                        }
                    });
        }
    }

    /**
     * Marks polling stopped, cancels and clears the current task and resets the shared counter;
     * the timer itself stays alive until onDestroy.
     */
    public void stopService() {
        timeStop = true;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        count = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is created in startCheckDeviceOnline, which onCreate always calls, so it
        // exists here once onCreate has run.
        timer.cancel();
        // The listener is cleared only if it is still this one, so a listener set later by other
        // code stays in place.
        if (session != null && session.getOnSessionErrorListener() == errorListener) {
            session.setOnSessionErrorListener(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new local binder whose getService gives in-process callers direct
        // access to this instance.
        return new VoiceConnectDeviceBinder();
    }

    /**
     * onTransact just defers to Binder's default handling; the binder adds only getService.
     */
    public class VoiceConnectDeviceBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        public VoiceConnectDeviceService getService() {
            return VoiceConnectDeviceService.this;
        }
    }

}
