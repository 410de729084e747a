/*
 * Keeps a server session alive by posting a heartbeat about every 30 seconds while a session key
 * and session exist. onStartCommand reads the key and then arms two triggers: a fixed-rate Timer
 * and a one-shot wakeup alarm whose broadcast receiver re-arms it each time it fires. Both
 * triggers call the synchronized sendHeartBit, whose time check lets only one request through per
 * period whichever trigger fires first. Response codes and repeated network failures are reported
 * to the Session, and onDestroy cancels both triggers and unregisters the receiver.
 */
package com.velravik.video.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.async.HttpAsyncExecutor;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.param.HttpMethod;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.request.UserHbRequest;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.utils.DanaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VelravikService extends Service {

    /**
     * One period in milliseconds, used as the timer rate, the alarm delay and the send throttle.
     */
    private final int PERIOD = 30 * 1000;
    private VelravikHttpClient client;
    private HttpAsyncExecutor asyncExcutor;
    private HeartBitBroadcastReceiver receiver;

    /**
     * Kept from the last intent that carried it, so a null restart intent leaves the previous key
     * in place.
     */
    private String sessionKey;

    /**
     * Elapsed-realtime of the last heartbeat actually sent; it is not reset by onStartCommand, so
     * a restart within a period is throttled.
     */
    private long lastSendTime = 0;
    private int sendTimes = 0;
    /**
     * Consecutive transport failures since the last request that returned code 0.
     */
    private int errorTimes = 0;

    private Timer timer;
    private TimerTask task;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    private Session session;

    @Override
    public void onCreate() {
        super.onCreate();
        client = VelravikHttpClient.getInstance(getApplicationContext());
        asyncExcutor = HttpAsyncExecutor.newInstance(client);

        receiver = new HeartBitBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEART_BIT);
        // Registered once per service instance, matching the single unregister in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            sessionKey = intent.getStringExtra("session_key");
        }
        sendTimes = 0;
        errorTimes = 0;

        session = Velravik.getSession();

        if (sessionKey != null && session != null) {
            // Stopping before starting keeps repeated start commands from stacking alarms or
            // timers.
            stopWakeupAlarm();
            startWakeupAlarm();

            stopTimerTask();
            startTimerTask();

            // If the process is killed, the system redelivers the last intent, restoring the
            // session key.
            return START_REDELIVER_INTENT;
        } else {
            stopSelf();
            DanaLog.w("Service stopSelf");
            return START_NOT_STICKY;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopTimerTask();
        stopWakeupAlarm();

        unregisterReceiver(receiver);
        stopForeground(true);
        super.onDestroy();
    }

    private void startWakeupAlarm() {
        Intent intent = new Intent(ACTION_HEART_BIT);
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // One-shot alarm; the repeating chain comes from the receiver calling this again after
        // each broadcast.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PERIOD, pendingIntent);
    }

    private void stopWakeupAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Clearing the fields makes a second stop a no-op.
            alarmManager = null;
            pendingIntent = null;
        }
    }

    private void startTimerTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                sendHeartBit(false);
            }
        };

        timer = new Timer();
        // First run has no delay, then repeats on the Timer's own background thread.
        timer.scheduleAtFixedRate(task, 0, PERIOD);
    }

    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Synchronized because the timer thread and the broadcast receiver can both call in, so the
     * check and the lastSendTime update happen together. Example: timer fires at 60000 ms and the
     * alarm at 60005 ms; 5 is below 29990, so the alarm call sends nothing.
     */
    private synchronized void sendHeartBit(boolean isWakeup) {
        final long nowSendTime = SystemClock.elapsedRealtime();
        // Skip if a heartbeat already went out within the last period (10 ms tolerance)
        if (nowSendTime - lastSendTime >= PERIOD - 10) {
            DanaLog.v("HeartBit", "SendHeartBit----" + (sendTimes) + "---->" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " (" + (isWakeup ? "Wakeup" : "Ordinary") + ")");
            lastSendTime = nowSendTime;

            // Post-increment, so the first request after a start command carries 0.
            UserHbRequest userHb = new UserHbRequest(sendTimes++, sessionKey);
            Request req = new Request();
            req.setMethod(HttpMethod.Post);
            req.addEntity(userHb);

            asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
                @Override
                protected void onSuccess(BaseResponse data, Response res) {
                    if (data.code == 0) {
                        errorTimes = 0;
                        DanaLog.d("SendHeartBit success");
                    } else {
                        DanaLog.w("SendHeartBit fail, errorcode:" + data.code);
                        // Any nonzero code is handed to the session; errorTimes is left unchanged
                        // here.
                        session.catchSessionErrorState(data.code);
                    }
                }

                @Override
                protected void onFailure(HttpException e, Response res) {
                    if (e != null) {
                        DanaLog.e(e);
                    }

                    errorTimes++;
                    // Reports from the fourth consecutive failure onward, on every later failure,
                    // until a code-0 response resets the count.
                    if (errorTimes > 3) {
                        session.catchSessionErrorState(Integer.MAX_VALUE);
                    }
                }
            });

        }
    }

    private class HeartBitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_HEART_BIT.equals(intent.getAction())) {
                sendHeartBit(true);
                // Re-arming keeps wakeups coming even while the timer is not firing.
                startWakeupAlarm();
            }
        }
    }

    /**
     * Shared by the alarm intent, the receiver's filter and its action check.
     */
    public static final String ACTION_HEART_BIT = "com.velravik.video.sdk.intent.action.HeartBit";
}
