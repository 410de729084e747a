/*
 * Sends the Wi-Fi name and password to a device as sound. It reads the values left in the shared
 * cache by the previous screen, encodes them with DaLink into bytes and plays those bytes through
 * an AudioTrack. Unless START_FROM_SYSTEM_SET is on, a dialog then asks for confirmation.
 * Confirming restarts the voice service, sets result 3 and closes this screen, and
 * AddDeviceNetworkInfo passes that result up.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.service.VoiceConnectDeviceService;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.DaLink;

/**
 * 
 * ClassName: AddDeviceVoiceConnectActivity 
 * @Description: 添加设备声波匹配界面
 */
public class AddDeviceVoiceConnectActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back_voice, btn_send_voice;
    private String device_id, wifi_name, wifi_pass;
    /**
     * Built in init from the service action and this package; the confirm handler stops the
     * service and then starts it again with this intent.
     */
    public static Intent intent_voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_connect_device);
        init();
    }

    private void init() {
        // These reads use the non-removing form of getCache, so the values stay cached if the
        // sound is sent again.
        device_id = (String) chuango.getCache("add_device_voice_id", false);
        wifi_name = (String) chuango.getCache("add_device_voice_wifi_name", false);
        wifi_pass = (String) chuango.getCache("add_device_voice_wifi_pass", false);
        btn_back_voice = (Button) findViewById(R.id.btn_back_voice);
        btn_send_voice = (Button) findViewById(R.id.btn_send_voice);
        btn_back_voice.setOnClickListener(this);
        btn_send_voice.setOnClickListener(this);
        intent_voice = new Intent("com.aldaRel.ipc.service.VoiceService").setPackage(getPackageName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_voice:
                finish();
                break;
            case R.id.btn_send_voice:
                try {
                    // This 600 ms pause runs on the UI thread before the sound is built and
                    // played.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LinkSound(wifi_name, wifi_pass);
                break;
        }
    }

    private void LinkSound(String wifiName, String wifipass) {
        LogUtil.i("iii", "AddDeviceVoiceConnectActivity-----wifiName-->" + wifiName);
        // The security type is always passed as WPA2_AES, along with the cached name and password.
        byte[] bytes = DaLink.encode(wifiName, WifiEnctype.WPA2_AES, wifipass, true, null,
                null, null, null, null);
        // Plays 48000 Hz mono 16-bit PCM with the platform's minimum buffer for that format;
        // MODE_STREAM lets write feed the data after play has started.
        int sample_rate_hz = 48000;
        int min_buffer_size = AudioTrack.getMinBufferSize(sample_rate_hz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate_hz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                min_buffer_size, AudioTrack.MODE_STREAM);
        audioTrack.play();
        // In stream mode write blocks until the bytes are queued, and the 600 ms sleep that
        // follows leaves queued audio time to play before stop and release.
        audioTrack.write(bytes, 0, bytes.length);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        audioTrack.stop();
        audioTrack.release();
        if (!Constant.START_FROM_SYSTEM_SET) {
            Dialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert)).setMessage(
                    getResources().getString(R.string.dev_voice_connect_tips)).setPositiveButton(getResources().getString(
                    R.string.dev_voice_connect_tips_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showToast(R.string.dev_voice_connect_toast);
                    // The service restart runs off the UI thread, and setResult(3) and finish are
                    // called from that same thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.i("iii", "VoiceActivity-----stopService-->");
                            // The service's own stopService and a stopService on the intent both
                            // run before startService, so the service is started again from
                            // scratch.
                            VoiceConnectDeviceService.getInstance().stopService();
                            stopService(intent_voice);
                            LogUtil.i("iii", "VoiceActivity-----startService-->");
                            startService(intent_voice);
                            setResult(3);
                            finish();
                        }
                    }).start();
                }
            }).setNeutralButton(getResources().getString(R.string.dev_voice_connect_tips_no), null)
                    .create();
            dialog.show();

        }
    }
}
