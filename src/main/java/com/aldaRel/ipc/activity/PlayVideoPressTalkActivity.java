/*
 * Shows a camera's live video, with controls for listening, press-to-talk, snapshots, recording
 * and quality. init() opens a native decode port and asks the device connection for raw video.
 * rawLiveVideoReceiver pushes each frame into that port, and the decoder calls onDecFrame, which
 * hands RGB pixels to videoView for drawing. Replies from the connection arrive in onSuccess and
 * onFailure, matched by request id, and move videoState, audioState and talkState; the click,
 * touch and gesture handlers check those states before acting. A main-thread Handler applies view
 * changes posted from worker threads and runs the no-frame reconnect, and back, onPause and a lost
 * stream each call stopAudioAndTalk and end any recording before stopping the live video.
 */
package com.aldaRel.ipc.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TorraVia.TorraVia_JNI;
import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.FileUtils;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时视频播放界面，按住对讲按钮进行对讲
 */
public class PlayVideoPressTalkActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener,
        DeviceResultHandler, VideoViewActivity.QualitySource {
    /**
     * Left and right volume, on the 0 to 1 scale MediaPlayer uses, for the shutter sound loaded in
     * initSnapSound.
     */
    private static final float BEEP_VOLUME = 0.6f;
    private AudioTrack audioTrack;
    private Surface surface;
    private VideoViewActivity videoView;
    private Session session;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private Vibrator mVibrabtor;
    private Handler handler;
    private View loading_view;
    private TextView loading_text, hd, sd, fluent, recode_text;
    private Button btn_talk, btn_audio, btn_control_quality, btn_snap, btn_recode;
    private ImageView restart_view, smanos_logo, pure_white, iv_video_dot, bottom_arc, talk_animation;
    private ProgressBar pro_play;
    private View ly_video_quality, lv_up, lv_down, ly_bottom_video;
    /**
     * Quality value sent to the device. findView sets it to 30, and setQulity maps choices 0, 1
     * and 2 to 9, 30 and 52.
     */
    private int mVideoQuality = -1;
    /**
     * Handler message ids. They share one switch with ids 1, 2 and MSG_SHOW_TOAST, so each must
     * stay distinct from those. BAR_WHICH_DO_WHAT carries a view in obj and a visibility constant
     * in arg1.
     */
    private static final int BAR_WHICH_DO_WHAT = 30;
    private static final int pure_white_show = 26;
    private static final int pure_white_dismiss = 27;
    private static final int START_VIDEO_TEXT_VISIBLE = 28;
    private static final int START_VIDEO_TEXT_INVISIBLE = 29;
    private static final int TALK_BUTTON_PROSESS = 31;
    private static final int TALK_ANIMATION = 32;
    private static final int TALK_OFF = 33;
    private static final int AUDIO_OFF = 34;
    private static final int AUDIO_ON = 35;
    /**
     * Request id for quality changes, matched in both onSuccess and onFailure.
     */
    public static int SET_VIDEO_QUALITY = 18;
    private Device device;
    private Connection connection;
    private View record_show_layout;
    /**
     * Time the talk button went down, or 0 when it is not held. The delayed talk start in onTouch
     * and the talk-success reply both require it to be non-zero.
     */
    long press_time = 0;
    private boolean isFullscreen;
    /**
     * Request ids are passed with each connection call and read back through
     * DeviceResult.getRequestId() to tell the replies apart.
     */
    private final int START_LIVE_VIDEO = 13;
    private final int START_LIVE_AUDIO = 15;
    private final int STOP_LIVE_AUDIO = 16;
    private final int START_LIVE_TALK = 17;
    private final int STOP_LIVE_TALK = 19;
    /**
     * True while the native recorder writes. It also keeps the blinking-dot thread running and
     * makes the audio receiver copy chunks into the decoder port.
     */
    private boolean isRecode;
    /**
     * Shutter sound. It is null if loading failed or after teardown.
     */
    private MediaPlayer mediaPlayer;
    /**
     * States shared by videoState, audioState and talkState. While a state is STARTING or STOPING,
     * presses are ignored until a reply arrives.
     */
    final static public int STATE_IDLE = -1;
    final static public int STATE_STARTING = 7;
    final static public int STATE_STARTED = 8;
    final static public int STATE_STOPING = 9;
    final static public int STATE_FAIL = 10;
    final static public int STATE_RECONNECT = 11;
    final static public int STATE_CONNECTTING = 12;
    //通知关闭
    final static public int STATE_CLOSE_ACTIVITY = 20;
    //声音关闭失败
    final static public int STATE_CLOSE_AUDIO_FAIL = 21;
    //通话关闭失败
    final static public int STATE_CLOSE_TALK_FAIL = 23;
    final static public int STATE_OPEN_AUDIO_FAIL = 22;
    //通话打开失败
    final static public int STATE_OPEN_TALK_FAIL = 24;
    //toast显示
    private final int MSG_SHOW_TOAST = 25;
    /**
     * 当前视频播放状态
     */
    public int videoState = STATE_IDLE;
    /**
     * Loop flag for the talk capture thread; clearing it ends the read-and-send loop.
     */
    boolean startTalk;
    private Orientation oritation;
    /**
     * Set by the capture thread once it runs. onKeyDownUp uses it to know there is a microphone to
     * stop and audio to restore; onConfigurationChanged uses it to end talk on rotation.
     */
    boolean st_ta;

    /**
     * Port returned by the native decoder; every frame, stop and record call passes it.
     */
    private int decPort = -1;// -1为失败
    /**
     * Counts no-frame reconnects; the count is only logged.
     */
    private int reconnectCount = 0;
    /**
     * Set by a double tap or an accepted drag, and cleared by releaseDoubleCLick.
     */
    public boolean isDoubleClick;

    /**
     * Views are looked up before listeners and init() run, because init() starts the connection
     * and builds a handler that touches those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediacodec_play_video);
        findView();
        setListener();
        init();
        initSnapSound();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The native stream stops here on the UI thread. The rest of teardown blocks on the
        // device, so it runs on its own thread, which then finishes the activity; leaving the
        // screen any way ends the session.
        TorraVia_JNI.JAL_StopStream(decPort);

        //停止音频和视频
        new Thread(new Runnable() {

            @Override
            public void run() {
                stopAudioAndTalk();
                if (isRecode) {
                    isRecode = false;
                    TorraVia_JNI.JAL_StopRec(decPort);
                    handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
                }
                // Only a running video is stopped and destroyed; in any other state the thread
                // goes straight to finish.
                if (videoState == STATE_STARTED) {
                    connection.stopLiveVideo(0, 1, null);
                    connection.destroy(0, null);
                    videoState = STATE_IDLE;
                    if (videoView != null) {
                        videoView.stopCheckNoFrame();
                    }
                }
                finish();
            }
        }).start();
    }

    /**
     * The recorder, the audio track, the shutter sound and the sensor listener go with the activity,
     * whichever way it was left.
     */
    @Override
    protected void onDestroy() {
        releaseSensor();
        if (audioRecord != null) {
            audioRecord.release();
        }
        if (audioTrack != null) {
            audioTrack.release();
        }
        // Nulled so the back handler's cleanup skips the released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void findView() {
        mVibrabtor = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mSurface = (SurfaceView) findViewById(R.id.surface);

        mSurfaceHolder = mSurface.getHolder();
        // RGBX_8888 gives the surface a 32-bit pixel format for the RGB frames that onDecFrame
        // passes to videoView.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);

        loading_view = findViewById(R.id.ly_loading_view);
        record_show_layout = findViewById(R.id.record_show_layout);
        ly_bottom_video = findViewById(R.id.ly_bottom_video);
        loading_text = (TextView) findViewById(R.id.tv_loading_text);
        recode_text = (TextView) findViewById(R.id.recode_text);
        fluent = (TextView) findViewById(R.id.fluent);
        sd = (TextView) findViewById(R.id.sd);
        hd = (TextView) findViewById(R.id.hd);
        restart_view = (ImageView) findViewById(R.id.restart_view);
        smanos_logo = (ImageView) findViewById(R.id.smanos_logo);
        pure_white = (ImageView) findViewById(R.id.pure_white);
        iv_video_dot = (ImageView) findViewById(R.id.iv_video_dot);
        bottom_arc = (ImageView) findViewById(R.id.bottom_arc);
        talk_animation = (ImageView) findViewById(R.id.talk_animation);
        btn_audio = (Button) findViewById(R.id.btn_audio);
        btn_talk = (Button) findViewById(R.id.btn_talk);
        btn_control_quality = (Button) findViewById(R.id.btn_control_quality);
        btn_snap = (Button) findViewById(R.id.btn_snap);
        btn_recode = (Button) findViewById(R.id.btn_recode);

        pro_play = (ProgressBar) findViewById(R.id.pro_play);
        lv_up = findViewById(R.id.lv_up);
        lv_down = findViewById(R.id.lv_down);
        ly_video_quality = findViewById(R.id.ly_video_quality);
        // The starting quality is 30, which setQuality shows as the middle (sd) choice.
        mVideoQuality = 30;

    }

    private void setListener() {
        restart_view.setOnClickListener(this);
        mSurface.setOnClickListener(this);
        // The surface takes both clicks and raw touches. onTouch passes its touches to
        // gestureDetector.
        mSurface.setOnTouchListener(this);
        btn_audio.setOnClickListener(this);
        btn_talk.setOnClickListener(this);
        // onTouch reads the talk button's hold from ACTION_DOWN and ACTION_UP.
        btn_talk.setOnTouchListener(this);
        btn_control_quality.setOnClickListener(this);
        btn_snap.setOnClickListener(this);
        btn_recode.setOnClickListener(this);
        ly_video_quality.setOnClickListener(this);
        lv_up.setOnClickListener(this);
        lv_down.setOnClickListener(this);
        fluent.setOnClickListener(this);
        sd.setOnClickListener(this);
        hd.setOnClickListener(this);

    }

    private void init() {
        // Opens the native decode port, naming onDecFrame as the method that receives decoded
        // frames, and keeps the returned port number in decPort.
        decPort = TorraVia_JNI.JAL_StartPort(this, "onDecFrame", 0);
        gestureDetector = new GestureDetector(this, this);
        // A Device must be cached under device_play before this screen opens, because
        // getConnection is called on it with no check.
        device = (Device) Chuango.getInstance().getCache("device_play");
        connection = device.getConnection();

        // Playback and capture both use 8000 Hz, mono, 16-bit PCM with the smallest buffer the
        // platform allows. At that rate one second of sound is 16000 bytes.
        int bufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);

        int recordBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufSize);
        session = Velravik.getSession();
        // The handler is created on the UI thread during onCreate, so every message runs there.
        // Worker threads post to it whenever they need to change views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //视频画面已出现
                    case 1:
                        // Message 1 means the picture has appeared. The video then counts as
                        // started, the loading view hides, rotation watching begins, and the
                        // layout is refreshed at 128, 256, 512 and 1024 ms.
                        videoView.refreshPosition();
                        videoState = STATE_STARTED;
                        loading_view.setVisibility(View.INVISIBLE);
                        smanos_logo.setVisibility(View.VISIBLE);
                        startSensor();
                        updateSize(128);
                        updateSize(256);
                        updateSize(512);
                        updateSize(1024);
                        break;
                    //无帧超时，重新连接
                    case 2:
                        // Message 2 means no frames arrived in time. Talk, audio, the sensor and
                        // any recording are stopped, the screen returns to portrait and the
                        // connection is torn down. After a 400 ms pause, a new connection is
                        // started.
                        stopAudioAndTalk();
                        releaseSensor();
                        ly_video_quality.setVisibility(View.INVISIBLE);
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        videoState = STATE_RECONNECT;
                        if (isRecode) {
                            TorraVia_JNI.JAL_StopRec(decPort);
                            isRecode = false;
                            handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
                        }
                        ly_bottom_video.setVisibility(View.GONE);
                        bottom_arc.setVisibility(View.GONE);
                        LogUtil.i("iii", "timeout---------stop-------");
                        connection.stopLiveVideo(0, 1, null);
                        LogUtil.i("iii", "timeout---------destroy-------");
                        connection.destroy(0, null);
                        if (videoView != null) {
                            videoView.stopCheckNoFrame();
                        }
                        try {
                            // The pause blocks the UI thread for 400 ms between destroy and the
                            // new start.
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        reconnectCount++;
                        LogUtil.i("iii", "timeout---------startLiveRawVideo-----count-->" + reconnectCount);
                        startLiveRawVideo();
                        break;
                    // For MSG_SHOW_TOAST, arg1 holds the string resource id.
                    case MSG_SHOW_TOAST:
                        ToastUtil.showToast(msg.arg1);
                        break;
                    case pure_white_show:
                        pure_white.setVisibility(View.VISIBLE);
                        break;
                    case pure_white_dismiss:
                        pure_white.setVisibility(View.GONE);
                        break;
                    case START_VIDEO_TEXT_VISIBLE:
                        record_show_layout.setVisibility(View.VISIBLE);
                        iv_video_dot.setVisibility(View.INVISIBLE);
                        btn_recode.setBackgroundResource(R.drawable.recode_on);
                        break;
                    case START_VIDEO_TEXT_INVISIBLE:
                        record_show_layout.setVisibility(View.INVISIBLE);
                        btn_recode.setBackgroundResource(R.drawable.recode_off);
                        break;
                    case BAR_WHICH_DO_WHAT:
                        // A generic visibility change, where obj is the view and arg1 the
                        // visibility constant; the recording blink uses it.
                        View v = (View) msg.obj;
                        v.setVisibility(msg.arg1);
                        break;
                    case TALK_BUTTON_PROSESS:
                        btn_talk.setBackgroundResource(R.drawable.talk_process);
                        break;
                    case TALK_ANIMATION:
                        talk_animation.setVisibility(View.VISIBLE);
                        // The frame animation is started through post, so it starts on a later
                        // pass of the UI loop, after the new drawable is set.
                        talk_animation.setImageResource(R.anim.talk_start);
                        final AnimationDrawable animationDrawable = (AnimationDrawable) talk_animation.getDrawable();
                        talk_animation.post(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.start();
                            }
                        });

                        break;
                    case TALK_OFF:
                        if (btn_talk != null) {
                            btn_talk.setBackgroundResource(R.drawable.talk_off);
                        }
                        break;
                    case AUDIO_OFF:
                        if (btn_audio != null) {
                            btn_audio.setBackgroundResource(R.drawable.audio_off);
                        }
                        break;
                    case AUDIO_ON:
                        if (btn_audio != null) {
                            btn_audio.setBackgroundResource(R.drawable.audio_on);
                        }
                        break;
                }
            }
        };
        // videoView draws on mSurface and receives this handler. It must exist before
        // startLiveRawVideo, because the success reply calls startCheckNoFrame on it.
        videoView = new VideoViewActivity(this, mSurface, handler);
        startLiveRawVideo();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("iii", "onConfigurationChanged");
        // A rotation first ends any talk in progress.
        if (st_ta) {
            onKeyDownUp();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setFullScreen(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setFullScreen(true);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape hides the status bar and the two bars beside the picture; portrait brings them
     * back. The picture position is then refreshed at 128, 256, 512 and 1024 ms through
     * updateSize.
     */
    public void setFullScreen(boolean full) {
        Window window = getWindow();
        if (full) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lv_down.setVisibility(View.GONE);
            lv_up.setVisibility(View.GONE);
            videoView.setFull(true);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lv_down.setVisibility(View.VISIBLE);
            lv_up.setVisibility(View.VISIBLE);
            videoView.setFull(false);
        }

        isFullscreen = full;
        updateSize(128);
        updateSize(256);
        updateSize(512);
        updateSize(1024);
    }

    /**
     * Returns the current quality value, which videoView reads through the QualitySource
     * interface.
     */
    public int getVideoQuality() {
        return mVideoQuality;
    }

    /**
     * Each call makes its own Timer. The timer refreshes videoView's position on the UI thread
     * once, after the given number of milliseconds, and then cancels itself, ending its thread.
     */
    private void updateSize(int time) {
        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.refreshPosition();
                        }
                    }
                });
                t.cancel();
            }
        };
        t.schedule(task, time);
    }

    /**
     * 启动监控
     */
    private void startLiveRawVideo() {
        // Nothing happens when there is no connection.
        if (connection != null) {
            LogUtil.i("iii", "\u59dd\uff45\u6e6a\u5be4\u8679\u73db\u6769\u70b4\u5e34....");
            // Shows the connecting text, keeps the screen on, hides the retry icon and asks for
            // live video at the current mVideoQuality. The reply comes back to onSuccess or
            // onFailure with request id START_LIVE_VIDEO.
            loading_view.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getText(R.string.video_play_making_connection));
            mSurface.setKeepScreenOn(true);
            videoState = STATE_CONNECTTING;
            restart_view.setVisibility(View.INVISIBLE);
            connection.startLiveVideo(START_LIVE_VIDEO, 1, mVideoQuality, rawLiveVideoReceiver, this);
        }
    }



    /**
     * Receives raw frames from the connection and forwards each non-null one to the decoder port,
     * passing the key-frame flag as 1 or 0.
     */
    private Connection.RawLiveVideoReceiver rawLiveVideoReceiver = new Connection
            .RawLiveVideoReceiver() {
        @Override
        public void onReceive(int type, long pts, boolean isKeyFrame, byte[] data) {
            LogUtil.d(TAG, "raw video data:" + data + ",decPort:" + decPort + ",isKeyFrame:" + isKeyFrame);
            if (data != null) {
                if (isKeyFrame) {
                    TorraVia_JNI.JAL_PutFramePort(
                            decPort, type, pts, 1, data);
                } else {
                    TorraVia_JNI.JAL_PutFramePort(
                            decPort, type, pts, 0, data);
                }
            }
        }
    };

    /**
     * 解码回调
     */
    public int onDecFrame(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, long nStamp,
            //数组，数组大小，宽，高，包的id，数据是帧还是音频，自定义参数--固定为0
            int nType, int nUser) throws InterruptedException {
        // The native decoder calls this for each decoded frame. videoView draws the buffer at the
        // given width and height, and 1 is returned to the decoder.
        LogUtil.d(TAG, "w=" + nWidth + ", h=" + nHeight + ", size=" + nSize);
        videoView.showRGB(pBuf, nWidth, nHeight);
        return 1;
    }


    @Override
    public void onClick(View v) {
        // The talk and audio buttons vibrate for 40 ms, then refuse with a toast unless the video
        // has started.
        switch (v.getId()) {
            //Bottom
            case R.id.lv_up:
            // Tapping either bar beside the picture closes the quality panel if it is open.
            case R.id.lv_down:
                if (ly_video_quality.isShown()) {
                    videoMoveRight();
                }
                break;
            case R.id.btn_talk:
                mVibrabtor.vibrate(40);
                if (videoState != STATE_STARTED) {
                    ToastUtil.showToast(R.string.video_play_video_none);
                    return;
                }
                talkPress();
                break;
            case R.id.btn_audio:
                mVibrabtor.vibrate(40);
                if (videoState != STATE_STARTED) {
                    ToastUtil.showToast(R.string.video_play_video_none);
                    return;
                }
                audioPress();
                break;
            case R.id.surface:
                LogUtil.i("iii", "click---------------surface");
                if (videoState == STATE_STARTED) {
                    // The arc follows the bar, because isShown is read after the bar's visibility
                    // has just changed.
                    ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
                    bottom_arc.setVisibility(!ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.btn_control_quality:
                // Quality cannot change while recording. Opening the panel also snapshots the
                // current quality through setQuality, so a rejected change can be rolled back.
                if (!isRecode) {
                    if (ly_video_quality.isShown()) {
                        videoMoveRight();
                    } else {
                        videoMoveLeft();
                    }
                    setQuality();
                }
                break;
            case R.id.btn_snap:
                Capture();
                break;
            case R.id.btn_recode:
                Recode();
                break;
            case R.id.fluent:
                // Each choice sends the new quality, highlights its label and closes the panel.
                setQulity(0);
                fluent.setBackgroundResource(R.color.video_quality_click);
                sd.setBackgroundResource(R.color.video_quality);
                hd.setBackgroundResource(R.color.video_quality);
                videoMoveRight();
                break;
            case R.id.sd:
                setQulity(1);
                fluent.setBackgroundResource(R.color.video_quality);
                sd.setBackgroundResource(R.color.video_quality_click);
                hd.setBackgroundResource(R.color.video_quality);
                videoMoveRight();
                break;
            case R.id.hd:
                setQulity(2);
                fluent.setBackgroundResource(R.color.video_quality);
                sd.setBackgroundResource(R.color.video_quality);
                hd.setBackgroundResource(R.color.video_quality_click);
                videoMoveRight();
                break;
            //VideoLoading
            case R.id.restart_view:
                // The retry icon is shown only after a failed start and begins a new connection.
                startLiveRawVideo();
                break;
            //Right
            case R.id.btn_flip:
                flipDevice();
                break;

        }
    }

    /**
     * Choice index (0, 1 or 2) matching mVideoQuality when the panel was last opened, or -1.
     * onFailure uses it to undo a rejected change.
     */
    private int qualityWhich = -1;

    /**
     * Maps the current value back to an index and highlights that label. For example, 52 gives
     * qualityWhich 2 and the hd label, while any value other than 9, 30 or 52 gives -1 and leaves
     * the labels unchanged.
     */
    private void setQuality() {
        switch (mVideoQuality) {
            case 9:
                qualityWhich = 0;
                fluent.setBackgroundResource(R.color.video_quality_click);
                sd.setBackgroundResource(R.color.video_quality);
                hd.setBackgroundResource(R.color.video_quality);
                break;
            case 30:
                qualityWhich = 1;
                fluent.setBackgroundResource(R.color.video_quality);
                sd.setBackgroundResource(R.color.video_quality_click);
                hd.setBackgroundResource(R.color.video_quality);
                break;
            case 52:
                qualityWhich = 2;
                fluent.setBackgroundResource(R.color.video_quality);
                sd.setBackgroundResource(R.color.video_quality);
                hd.setBackgroundResource(R.color.video_quality_click);
                break;
            default:
                qualityWhich = -1;
                break;
        }
    }

    /**
     * Stores the chosen value at once. The request goes out on a worker thread only while the
     * video runs; otherwise the next startLiveRawVideo uses the value. An index other than 0, 1 or
     * 2 keeps the old value.
     */
    private void setQulity(final int which) {
        switch (which) {
            case 0:
                mVideoQuality = 9;
                break;
            case 1:
                mVideoQuality = 30;
                break;
            case 2:
                mVideoQuality = 52;
                break;
        }
        if (videoState == STATE_STARTED) {
            new Thread() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.setVideoQuality(SET_VIDEO_QUALITY, 1, mVideoQuality, PlayVideoPressTalkActivity.this);
                    }
                }
            }.start();
        }
    }

    //开关声音
    public int audioState = STATE_IDLE;

    private void audioPress() {
        LogUtil.i("iii", "audioPress---audioState-0->" + audioState);
        // Presses are ignored while a start or stop is pending.
        if (audioState == STATE_STARTING || audioState == STATE_STOPING) {
            return;
        }
        // The button shows its busy image until onSuccess or onFailure sets it to on or off.
        btn_audio.setBackgroundResource(R.drawable.audio_process);
        switch (audioState) {
            // From idle or a failed open, the method asks for live audio, with receiver as the
            // sink for the sound.
            case STATE_IDLE:
            case STATE_OPEN_AUDIO_FAIL:
                if (connection != null) {
                    audioState = STATE_STARTING;
                    connection.startLiveAudio(START_LIVE_AUDIO, 1, receiver, this);
                }
                break;
            // From on or a failed close, local playback stops first, then the device is asked to
            // stop sending.
            case STATE_STARTED:
            case STATE_CLOSE_AUDIO_FAIL:
                if (connection != null) {
                    audioState = STATE_STOPING;
                    if (audioTrack != null) {
                        audioTrack.stop();
                    }
                    connection.stopLiveAudio(STOP_LIVE_AUDIO, 1, this);
                }
                break;
        }
    }

    //开关对讲
    public int talkState = STATE_IDLE;

    /**
     * Only logs the talk state. Starting and stopping talk is driven by the hold handled in
     * onTouch.
     */
    private void talkPress() {
        LogUtil.i("iii", "talkPress---talkState-0->" + talkState);
    }

    //翻转
    private void flipDevice() {
        // Ignored while a flip is in progress, which the visible progress bar shows.
        if (pro_play.isShown()) {
            return;
        }
        Orientation toOri = null;
        // A known current orientation is required; without one, a failure toast is shown.
        if (oritation == null) {
            ToastUtil.showToast(R.string.operate_failed);
            return;
        }
        final Orientation resultOri = toOri;
        // The request is sent only while the video runs. The progress bar shows until the reply
        // arrives, and a success stores the new orientation.
        if (videoState == STATE_STARTED) {
            pro_play.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.setOrientation(0, 1, resultOri, new DeviceResultHandler() {
                            @Override
                            public void onSuccess(DeviceResult deviceResult) {
                                oritation = resultOri;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pro_play.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DeviceResult deviceResult, int errorCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pro_play.setVisibility(View.INVISIBLE);
                                    }
                                });
                                ToastUtil.showToast(R.string.operate_failed);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 拍照
     */
    private void Capture() {
        // Grabs the current frame on a worker thread. If there is a frame, the shutter sound
        // plays, the image is saved for this device and a white overlay fades out over 600 ms;
        // with no frame, a failure toast is shown.
        new Thread() {
            @Override
            public void run() {
                Bitmap bit = videoView.getBitmap();
                if (bit != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    FileUtils.saveSnapDir(bit, device);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            handler.sendMessage(handler.obtainMessage(pure_white_show));
                            AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
                            an.setDuration(600);
                            pure_white.setAnimation(an);
                            handler.sendMessage(handler.obtainMessage(pure_white_dismiss));
                        }
                    });
                } else {
                    // arg1 carries the string id for MSG_SHOW_TOAST.
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.operate_failed, 0));
                }
            }
        }.start();
    }

    /**
     * Toggles native recording on a worker thread. Starting builds a save path from the current
     * frame and the device, then asks the decoder to record there; a result of 0 means success.
     */
    private void Recode() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!isRecode) {
                    String savePath = FileUtils.saveRecodeDir(videoView.getBitmap(), device);
                    int result = TorraVia_JNI.JAL_StartRec(decPort, savePath);
                    if (result != 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.operate_failed, 0));
                    } else {
                        isRecode = true;
                        handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_VISIBLE));
                        // Blinks the dot every 800 ms for as long as isRecode stays true. The stop
                        // branch, onPause, the reconnect and back each clear the flag.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                while (isRecode) {
                                    try {
                                        if (iv_video_dot.isShown()) {
                                            handler.sendMessage(handler.obtainMessage(BAR_WHICH_DO_WHAT, View.INVISIBLE, 0, iv_video_dot));
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(BAR_WHICH_DO_WHAT, View.VISIBLE, 0, iv_video_dot));
                                        }
                                        Thread.sleep(800);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // isRecode is cleared first, which ends the blink loop and the audio copy
                    // before the recorder stops.
                    isRecode = false;
                    TorraVia_JNI.JAL_StopRec(decPort);
                    handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
                }
            }
        }).start();
    }

    /**
     * Plays each live audio chunk through audioTrack. While recording, the chunk is also pushed
     * into the decoder port first. A write that throws is logged, and later chunks still play.
     */
    private Connection.LiveAudioReceiver receiver = new Connection.LiveAudioReceiver() {
        @Override
        public void onReceiveAudio(byte[] audioData) {
            if (audioTrack != null && audioData != null) {
                if (isRecode) {
                    TorraVia_JNI.JAL_PutFramePort(decPort, 3, 1, 0, audioData);
                }
                try {
                    audioTrack.write(audioData, 0, audioData.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Replies are told apart by request id, and most branches also check the command.
     */
    @Override
    public void onSuccess(DeviceResult deviceResult) {
        //打开视频成功
        if (deviceResult.getRequestId() == START_LIVE_VIDEO && deviceResult.getRequestCommand() == DeviceCmd.startLiveVideo) {
            LogUtil.i("iii", "\u7459\u55db\ue576\u5be4\u8679\u73db\u6769\u70b4\u5e34\u93b4\u612c\u59db");
            // The video start was accepted: videoView begins its no-frame check, the loading text
            // moves on and the side bars turn black.
            videoView.startCheckNoFrame();
            if (loading_text != null) {
                loading_text.setText(getResources().getText(R.string.video_play_opening_video));
            }
            if (lv_up != null) {
                lv_up.setBackgroundResource(R.color.black);
            }
            if (lv_down != null) {
                lv_down.setBackgroundResource(R.color.black);
            }
            // If live audio is still on from an earlier session, it is stopped on a worker thread,
            // so the new video starts muted.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (audioState == STATE_STARTED || audioState == STATE_CLOSE_AUDIO_FAIL && connection != null) {
                        audioState = STATE_STOPING;
                        if (audioTrack != null) {
                            audioTrack.stop();
                        }
                        if (connection != null) {
                            connection.stopLiveAudio(STOP_LIVE_AUDIO, 1, PlayVideoPressTalkActivity.this);
                        }
                    }
                }
            }).start();

        } else if (deviceResult.getRequestId() == START_LIVE_AUDIO && deviceResult.getRequestCommand() == DeviceCmd
                .startLiveAudio) {
            //打开声音成功
            if (btn_audio != null) {
                // Live audio has opened, so playback starts and the state becomes on.
                btn_audio.setBackgroundResource(R.drawable.audio_on);
            }
            if (audioTrack != null) {
                audioTrack.play();
            }
            audioState = STATE_STARTED;

        } else if (deviceResult.getRequestId() == STOP_LIVE_AUDIO) {
            //关闭声音成功
            audioState = STATE_IDLE;
            // Audio has closed, so the state returns to idle and the button shows off.
            if (btn_audio != null) {
                btn_audio.setBackgroundResource(R.drawable.audio_off);
            }
            LogUtil.i("iii", "\u934f\u62bd\u68f4\u95ca\u62bd\ue576\u93b4\u612c\u59db");

        } else if (deviceResult.getRequestId() == START_LIVE_TALK && deviceResult.getRequestCommand() == DeviceCmd
                .startTalkBack) {
            //打开对讲成功
            talkState = STATE_STARTED;
            // Capture starts only while the button is still held; a release before this reply
            // leaves the session open for the next hold.
            if (videoState == STATE_STARTED && talkState == STATE_STARTED && press_time != 0) {
                startTalk = true;
                if (audioRecord != null) {
                    if (audioState == STATE_STARTED && connection != null) {
                        handler.sendMessage(handler.obtainMessage(AUDIO_OFF));

                        if (audioTrack != null) {
                            audioTrack.stop();
                        }
                    }
                    // Any live audio is paused first and its button shows off, as in onTouch;
                    // onKeyDownUp resumes it when the hold ends.
                    audioRecord.startRecording();
                    new Thread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            st_ta = true;
                            // Each read takes 640 bytes and sends it to the device. At 8000 Hz,
                            // 16-bit mono, that is 320 samples, or 40 ms of speech.
                            byte[] audioData = new byte[640];
                            while (startTalk) {
                                audioRecord.read(audioData, 0, audioData.length);
                                connection.sendTalkBackData(1, audioData);
                            }
                        }
                    }).start();
                    handler.sendMessage(handler.obtainMessage(TALK_ANIMATION));

                }
            }
            LogUtil.i("iii", "\u5bee\ufffd\u60ce\u7035\u7845\ue189\u93b4\u612c\u59db");

        } else if (deviceResult.getRequestId() == STOP_LIVE_TALK && deviceResult.getRequestCommand() == DeviceCmd
                .stopTalkBack) {
            // Back to idle, so the next hold requests a new session.
            talkState = STATE_IDLE;
            if (btn_talk != null) {
                btn_talk.setBackgroundResource(R.drawable.talk_off);
            }
            LogUtil.i("iii", "\u934f\u62bd\u68f4\u7035\u7845\ue189\u93b4\u612c\u59db");
        } else if (deviceResult.getRequestId() == SET_VIDEO_QUALITY) {
            // The quality change was accepted, so the picture position is refreshed at the same
            // four delays used after a start.
            updateSize(128);
            updateSize(256);
            updateSize(512);
            updateSize(1024);
        }
    }

    @Override
    public void onFailure(DeviceResult deviceResult, int errcode) {
        //打开视频失败
        if (deviceResult.getRequestId() == START_LIVE_VIDEO && deviceResult.getRequestCommand() == DeviceCmd.startLiveVideo) {
            // The video start failed. The state becomes FAIL and a toast is chosen by error code:
            // 1003 gives the unshared text, 1004 offline, -1 order timeout, and -3 or any other
            // code connect timeout. The connection is destroyed and the retry icon shown.
            LogUtil.i("iii", "START_LIVE_VIDEO\u7459\u55db\ue576\u5be4\u8679\u73db\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6");
            loading_view.setVisibility(View.INVISIBLE);
            if (ly_bottom_video != null) {
                ly_bottom_video.setVisibility(View.INVISIBLE);
                bottom_arc.setVisibility(View.INVISIBLE);
            }
            videoState = STATE_FAIL;
            switch (errcode) {
                case 1003:
                    ToastUtil.showToast(R.string.video_play_device_unshare);
                    break;
                case 1004:
                    ToastUtil.showToast(R.string.main_video_device_offline);
                    break;
                case -1:
                    ToastUtil.showToast(R.string.video_play_order_timeout);
                    break;
                case -3:
                    ToastUtil.showToast(R.string.video_play_connect_timeout);
                    break;
                default:
                    ToastUtil.showToast(R.string.video_play_connect_timeout);
                    break;
            }
            connection.destroy(0, null);
            if (restart_view != null) {
                restart_view.setVisibility(View.VISIBLE);
            }
            if (videoView != null) {
                videoView.stopCheckNoFrame();
                // The side bars stay black if a frame is still on screen; otherwise they take the
                // list background.
                if (videoView.hasBitmap()) {
                    if (lv_up != null) {
                        lv_up.setBackgroundResource(R.color.black);
                    }
                    if (lv_down != null) {
                        lv_down.setBackgroundResource(R.color.black);
                    }
                } else {
                    if (lv_up != null) {
                        lv_up.setBackgroundResource(R.color.listview_background);
                    }
                    if (lv_down != null) {
                        lv_down.setBackgroundResource(R.color.listview_background);
                    }
                }
            }

        } else if (deviceResult.getRequestId() == START_LIVE_AUDIO && deviceResult.getRequestCommand() == DeviceCmd
                .startLiveAudio) {
            //打开声音失败
            if (btn_audio != null) {
                // After an open failure, audio stays off in a state from which the next press
                // retries.
                btn_audio.setBackgroundResource(R.drawable.audio_off);
            }
            audioState = STATE_OPEN_AUDIO_FAIL;
            LogUtil.i("iii", "\u5bee\ufffd\u60ce\u95ca\u62bd\ue576\u6fb6\u8fab\u89e6");
        } else if (deviceResult.getRequestId() == STOP_LIVE_AUDIO) {
            //关闭声音失败
            audioState = STATE_CLOSE_AUDIO_FAIL;
            // After a close failure, the button keeps the on image, and the next press retries the
            // stop.
            if (btn_audio != null) {
                btn_audio.setBackgroundResource(R.drawable.audio_on);
            }
            LogUtil.i("iii", "\u934f\u62bd\u68f4\u95ca\u62bd\ue576\u6fb6\u8fab\u89e6:" + errcode);

        } else if (deviceResult.getRequestId() == START_LIVE_TALK && deviceResult.getRequestCommand() == DeviceCmd
                .startTalkBack) {
            //打开通话失败
            talkState = STATE_OPEN_TALK_FAIL;
            // After a talk open failure, the next hold tries again, because onTouch treats
            // STATE_OPEN_TALK_FAIL like idle.
            if (btn_talk != null) {
                btn_talk.setBackgroundResource(R.drawable.talk_off);
            }
            ToastUtil.showToast(R.string.operate_failed);
            LogUtil.i("iii", "\u5bee\ufffd\u60ce\u7035\u7845\ue189\u6fb6\u8fab\u89e6:" + errcode);
        } else if (deviceResult.getRequestId() == STOP_LIVE_TALK && deviceResult.getRequestCommand() == DeviceCmd
                .stopTalkBack) {
            // After a talk close failure, the button shows talk as on.
            talkState = STATE_CLOSE_TALK_FAIL;
            if (btn_talk != null) {
                btn_talk.setBackgroundResource(R.drawable.talk_on);
            }
            LogUtil.i("iii", "\u934f\u62bd\u68f4\u7035\u7845\ue189\u6fb6\u8fab\u89e6:" + errcode);
        } else if (deviceResult.getRequestId() == SET_VIDEO_QUALITY) {
            // Rolls back to the snapshot taken in setQuality. For example, the panel opened at 30
            // (index 1), hd was picked so 52 was sent, and the device refused; mVideoQuality
            // returns to 30 and sd is highlighted. With index -1, the rejected value stays.
            switch (qualityWhich) {
                case 0:
                    mVideoQuality = 9;
                    fluent.setBackgroundResource(R.color.video_quality_click);
                    sd.setBackgroundResource(R.color.video_quality);
                    hd.setBackgroundResource(R.color.video_quality);
                    break;
                case 1:
                    mVideoQuality = 30;
                    fluent.setBackgroundResource(R.color.video_quality);
                    sd.setBackgroundResource(R.color.video_quality_click);
                    hd.setBackgroundResource(R.color.video_quality);
                    break;
                case 2:
                    mVideoQuality = 52;
                    fluent.setBackgroundResource(R.color.video_quality);
                    sd.setBackgroundResource(R.color.video_quality);
                    hd.setBackgroundResource(R.color.video_quality_click);
                    break;
            }
            updateSize(128);
            updateSize(256);
            updateSize(512);
            updateSize(1024);
            LogUtil.i("iii", "\u7459\u55db\ue576\u7490\u3129\u567a\u7481\u5267\u7586failllllllllllllllllllllllllllllll");
        }



    }

    /**
     * Receives the surface's touches from onTouch and calls onDown, onScroll and onSingleTapUp.
     */
    private GestureDetector gestureDetector;
    private SensorManager sensorManager;
    private Sensor gyroSensor;
    private SensorEventListener sensorEventListener;
    /**
     * Microphone capture at 8000 Hz. It is created in init and released in onDestroy or after
     * back.
     */
    private AudioRecord audioRecord;

    //监听加速度传感器，手机横置后允许屏幕随传感器旋转
    public void startSensor() {
        // Any earlier listener is removed first, so only one is ever registered.
        releaseSensor();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorEventListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                    float[] currentGyroData = event.values;
                    // Readings include gravity. An x above 3 with y below 3 means the phone lies
                    // on its side: for example, (9.6, 0.4, 1.2) passes and an upright (0.3, 9.7,
                    // 1.0) does not. The listener then removes itself and, if the video runs, lets
                    // the sensor choose the orientation.
                    float x = Math.abs(currentGyroData[0]);
                    float y = Math.abs(currentGyroData[1]);
                    float z = Math.abs(currentGyroData[2]);
                    if (x > 3 && y < 3) {
                        releaseSensor();
                        if (videoState == STATE_STARTED) {
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager.registerListener(sensorEventListener, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void releaseSensor() {
        // Acts only when all three fields are set, and clears them so a second call does nothing.
        if (sensorEventListener != null && sensorManager != null && gyroSensor != null) {
            sensorManager.unregisterListener(sensorEventListener, gyroSensor);
            sensorManager = null;
            sensorEventListener = null;
            gyroSensor = null;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Talk button touches are handled and consumed here; every other view's touches go to
        // gestureDetector.
        boolean result = true;
        if (v == btn_talk) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The press time marks the hold. A worker waits 500 ms and acts only if ACTION_UP
                // has not reset press_time and the video still runs, so a short tap starts
                // nothing.
                press_time = System.currentTimeMillis();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (press_time == 0 || videoState != STATE_STARTED) {
                            return;
                        }

                        switch (talkState) {
                            // With no talk session yet, one is requested. Capture then starts in
                            // onSuccess if the button is still held.
                            case STATE_IDLE:
                            case STATE_OPEN_TALK_FAIL:
                                if (connection != null) {
                                    talkState = STATE_STARTING;
                                    connection.startTalkBack(START_LIVE_TALK, 1, PlayVideoPressTalkActivity.this);

                                }
                                break;
                            // With a session already open from an earlier hold, capture starts at
                            // once.
                            case STATE_STARTED:
                                if (videoState == STATE_STARTED && talkState == STATE_STARTED) {
                                    startTalk = true;
                                    if (audioRecord != null) {
                                        //先关闭声音，再打开对讲
                                        if (audioState == STATE_STARTED && connection != null) {
                                            handler.sendMessage(handler.obtainMessage(AUDIO_OFF));
                                            if (audioTrack != null) {
                                                audioTrack.stop();
                                            }

                                        }

                                        audioRecord.startRecording();
                                        new Thread(new Runnable() {
                                            @SuppressWarnings("deprecation")
                                            @Override
                                            public void run() {
                                                st_ta = true;
                                                byte[] audioData = new byte[640];
                                                while (startTalk) {
                                                    audioRecord.read(audioData, 0, audioData.length);
                                                    connection.sendTalkBackData(1, audioData);
                                                }
                                            }
                                        }).start();
                                        handler.sendMessage(handler.obtainMessage(TALK_ANIMATION));
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).start();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing the button ends the hold.
                onKeyDownUp();
            }
        } else {
            result = gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Ends a hold: it hides the animation, clears press_time and stops the send loop. If capture
     * had begun, it waits 500 ms on the calling thread, stops the microphone and then resumes
     * audio. Playback restarts if live audio was on; if audio was idle or failed, a new open is
     * requested. The talk session itself stays open.
     */
    private void onKeyDownUp() {
        talk_animation.setVisibility(View.INVISIBLE);
        press_time = 0;
        startTalk = false;
        if (st_ta) {
            st_ta = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (audioRecord != null) {
                audioRecord.stop();
            }
            if (audioState == STATE_STARTED && audioTrack != null) {
                audioTrack.play();
                handler.sendMessage(handler.obtainMessage(AUDIO_ON));
            } else if ((audioState == STATE_IDLE || audioState == STATE_OPEN_AUDIO_FAIL) && connection != null) {
                //关闭对讲之后再打开声音
                btn_audio.setBackgroundResource(R.drawable.audio_process);
                audioState = STATE_STARTING;
                connection.startLiveAudio(START_LIVE_AUDIO, 1, receiver, PlayVideoPressTalkActivity.this);
            }
        }
    }

    /**
     * Time of the last single tap on the picture; it is set to 0 after a double tap.
     */
    private long lastClickScreen;

    public void releaseDoubleCLick() {
        isDoubleClick = false;
    }

    /**
     * Two downs within 250 ms count as a double tap. For example, a down at 1000 ms and another at
     * 1200 ms are 200 ms apart, so the bars hide and videoView gets onDoubleClick. lastClickScreen
     * then resets to 0, so a third quick tap counts as a single tap again.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        //区分是双击 还是单击
        if (videoState == STATE_STARTED) {
            if (System.currentTimeMillis() - lastClickScreen < 250) {
                LogUtil.i("iii", "onDoubleClick");
                isDoubleClick = true;
                ly_bottom_video.setVisibility(View.INVISIBLE);
                bottom_arc.setVisibility(View.INVISIBLE);
                lastClickScreen = 0;
                videoView.onDoubleClick(e);

            } else {
                LogUtil.i("iii", "onDown");
                videoView.onClick(e);
                lastClickScreen = System.currentTimeMillis();
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {


        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Any scroll hides the bottom bar. While the video runs, videoView handles the drag, and an
     * accepted drag sets isDoubleClick.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        boolean result = false;
        ly_bottom_video.setVisibility(View.INVISIBLE);
        bottom_arc.setVisibility(View.INVISIBLE);
        if (videoState == STATE_STARTED) {
            result = videoView.onDrag(e2);
            if (result) {
                isDoubleClick = true;
            }
        }
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap first closes an open quality panel; otherwise, while the video runs, it toggles the
     * bottom bar and the arc.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.i("iii", "onSingleTapUp");
        if (ly_video_quality.isShown()) {
            videoMoveRight();
        } else if (videoState == STATE_STARTED) {
            ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
            bottom_arc.setVisibility(!ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
        }
        return true;
    }

    /**
     * Runs on a worker thread, so its blocking device calls stay off the caller. Talk is stopped
     * before audio. Each stop call passes no handler, so this method sets the state to idle and
     * posts the button image right after the call.
     */
    private void stopAudioAndTalk() {
        //停止对讲和声音
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The capture loop and the microphone stop before the device is told.
                if (talkState == STATE_STARTED || talkState == STATE_CLOSE_TALK_FAIL && connection != null) {
                    talkState = STATE_STOPING;
                    startTalk = false;
                    if (audioRecord != null) {
                        audioRecord.stop();
                    }

                    if (connection != null) {
                        boolean stopTalk = connection.stopTalkBack(0, 1, null);
                        talkState = STATE_IDLE;
                        handler.sendMessage(handler.obtainMessage(TALK_OFF));
                        LogUtil.i("iii", "stop-----stop-----stopTalk----->" + stopTalk);
                    }
                }

                if (audioState == STATE_STARTED || audioState == STATE_CLOSE_AUDIO_FAIL && connection != null) {
                    audioState = STATE_STOPING;
                    if (audioTrack != null) {
                        audioTrack.stop();
                    }
                    if (connection != null) {
                        connection.stopLiveAudio(0, 1, null);
                        audioState = STATE_IDLE;
                        handler.sendMessage(handler.obtainMessage(AUDIO_OFF));
                    }
                }

            }
        }).start();

    }

    /**
     * Prepares the shutter sound once from a raw resource, on the music stream at a fixed volume.
     * On IOException the player is dropped, so Capture saves without sound.
     */
    private void initSnapSound() {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.camera);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Slides the quality panel in from 300 px to the right over 600 ms.
     */
    private void videoMoveLeft() {
        Animation an = new TranslateAnimation(300, 0, 0, 0);
        an.setDuration(600);
        ly_video_quality.setAnimation(an);
        an.startNow();
        ly_video_quality.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the panel 300 px to the right over 600 ms and removes it from the layout.
     */
    private void videoMoveRight() {
        Animation an = new TranslateAnimation(0, 300, 0, 0);
        an.setDuration(600);
        ly_video_quality.setAnimation(an);
        an.startNow();
        ly_video_quality.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back in fullscreen returns to portrait instead of leaving. The sensor stays off for 2 s,
        // so a phone still held sideways does not at once allow rotation again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                releaseSensor();
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isFullscreen = false;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startSensor();
                    }
                }).start();
            } else {
                // When leaving with the video running, the current frame is saved for the device
                // if it has a width.
                if (videoState == STATE_STARTED) {
                    if (videoView.getBitmap().getWidth() > 0) {
                        FileUtils.saveImage(device, videoView.getBitmap());
                    }
                }
                // This is set before teardown so other code sees the closing state. The background
                // task later sets it to STATE_IDLE.
                videoState = STATE_CLOSE_ACTIVITY;
                // The native stream and talk and audio stop at once; the blocking video stop runs
                // in the AsyncTask.
                TorraVia_JNI.JAL_StopStream(decPort);
                stopAudioAndTalk();

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        if (isRecode) {
                            isRecode = false;
                            TorraVia_JNI.JAL_StopRec(decPort);
                            handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
                        }
                        // destroy runs only when stopLiveVideo reports false.
                        boolean stop = connection.stopLiveVideo(0, 1, null);
                        if (!stop) {
                            connection.destroy(0, null);
                        }
                        LogUtil.i("iii", "stop-----stop-----backkkkkkkkkkkkkkkkkkkkkkkdd----->" + stop);

                        videoState = STATE_IDLE;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // onPostExecute runs on the UI thread after the stop. It releases the
                        // recorder, the audio track and the shutter sound, then finishes.
                        if (videoView != null) {
                            videoView.stopCheckNoFrame();
                        }
                        if (audioRecord != null) {
                            audioRecord.release();
                        }
                        if (audioTrack != null) {
                            try {
                                audioTrack.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            audioTrack.release();
                            audioState = STATE_IDLE;
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        finish();
                    }
                }.execute();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Back is consumed in both branches; other keys go to the default handling.
        return true;
    }

}
