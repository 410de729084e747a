/*
 * Shows live video from one cached device and lets the user control it. The Connection delivers
 * raw frames through rawLiveVideoReceiver, which feeds them into a native decode port. The decoder
 * then hands RGB buffers to onDecFrame, and videoView draws them on mSurface. Each outgoing
 * request carries a request ID, and its answer comes back through onSuccess or onFailure. Those
 * answers update the shared state ints (videoState, audioState, talkState, isAudioOpen), which the
 * button handlers read to decide whether to start or stop something. Background threads reach the
 * UI only through the main-thread handler, whose messages 1 and 2 are never sent by this class
 * itself; the handler is passed to videoView. Leaving by back key or onPause tears the stream down
 * off the UI thread before finishing.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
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
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Live view for one cached device: raw frames from the Connection are decoded through a JAL port
 * and drawn by videoView, alongside audio, talk-back, recording, snapshot, quality and flip
 * controls. Device results are routed by request ID, the orientation by its command.
 */
public class PlayVideoRecodeWithVoice extends BaseActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, DeviceResultHandler, VideoViewActivity.QualitySource {

	/**
	 * Draws decoded RGB frames onto mSurface and owns the handler reference. It also supplies the
	 * current bitmap for snapshots, recording thumbnails and the saved device image.
	 */
	private VideoViewActivity videoView;
	private View loading_view, record_show_layout, ly_bottom_video, ly_fluent, ly_sd, ly_hd, lv_up, lv_down;
	private ProgressBar pro_play;
	private TextView loading_text, recode_text;
	private ImageView restart_view, smanos_logo, pure_white, iv_video_dot, iv_fluent, iv_sd, iv_hd;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	private Button btn_audio, btn_talk, btn_control_quality, btn_flip, btn_snap, btn_recode;
	private View ly_video_quality;
	private Device device;
	private Connection connection;
	private Surface surface;
	/**
	 * The quality value sent with startLiveVideo and setVideoQuality. setQuality and setQulity map
	 * 9, 30 and 52 to the fluent, SD and HD choices. getVideoQuality exposes it through
	 * QualitySource.
	 */
	private int mVideoQuality = -1;
	private Vibrator mVibrabtor;
	private AlertDialog mDialog;
	private Handler handler;
	private GestureDetector gestureDetector;
	private Session session;
	/**
	 * Stays null until a getOrientation answer arrives after the stream connects. flipDevice
	 * refuses to act while it is null.
	 */
	private Orientation oritation;

	// 横竖屏之间转换
	private SensorManager sensorManager;
	private Sensor gyroSensor;
	private SensorEventListener sensorEventListener;

	/**
	 * Set by setFullScreen. When it is true, the back key returns to portrait instead of closing
	 * the activity.
	 */
	private boolean isFullscreen;
	/**
	 * Request ID used for setVideoQuality; onSuccess and onFailure match on it alone, without
	 * checking the command.
	 */
	public static int SET_VIDEO_QUALITY = 18;

	// recode
	private boolean isRecode;
	/**
	 * What codes for the main-thread handler. BAR_WHICH_DO_WHAT carries a View in obj and the
	 * visibility to apply in arg1; the record dot blinks this way from a background thread.
	 */
	private static final int START_VIDEO_TEXT_VISIBLE = 28;
	private static final int START_VIDEO_TEXT_INVISIBLE = 29;
	private static final int BAR_WHICH_DO_WHAT = 30;
	private static final int pure_white_show = 26;
	private static final int pure_white_dismiss = 27;

	// talk and audio
	private static final int RECODE_OPEN_AUDIO = 33;
	/**
	 * RECODE_* values go into audioState and mark audio that is running only because a recording
	 * needs it. OPEN_AUDIO and CLOSE_AUDIO go into isAudioOpen and remember whether the user last
	 * asked to hear audio.
	 */
	private static final int RECODE_CLOSE_AUDIO = 34;
	private static final int RECODE_OPEN_AUDIO_FAIL = 35;
	private static final int OPEN_AUDIO = 31;
	private static final int CLOSE_AUDIO = 32;
	/**
	 * Playback and capture both use 8000 Hz mono 16-bit PCM. audioTrack plays device audio and
	 * audioRecord captures microphone audio for talk-back.
	 */
	private AudioTrack audioTrack;
	private AudioRecord audioRecord;

	// state
	public static final int STATE_IDLE = -1;
	public static final int STATE_STARTING = 7;
	public static final int STATE_STARTED = 8;
	public static final int STATE_STOPING = 9;
	public static final int STATE_FAIL = 10;
	public static final int STATE_RECONNECT = 11;
	public static final int STATE_CONNECTTING = 12;
	/**
	 * Request IDs passed to Connection calls and matched in onSuccess and onFailure. Their values
	 * do not overlap the STATE_* values, but they are still compared against the state fields in
	 * places.
	 */
	private static final int START_LIVE_VIDEO = 13;
	private static final int START_LIVE_AUDIO = 15;
	private static final int STOP_LIVE_AUDIO = 16;
	private static final int START_LIVE_TALK = 17;
	private static final int STOP_LIVE_TALK = 19;

	public static final int STATE_CLOSE_ACTIVITY = 20;
	public static final int STATE_CLOSE_AUDIO_FAIL = 21;
	public static final int STATE_OPEN_AUDIO_FAIL = 22;
	public static final int STATE_CLOSE_TALK_FAIL = 23;
	public static final int STATE_OPEN_TALK_FAIL = 24;

	private static final int MSG_SHOW_TOAST = 25;

	/**
	 * These fields are written from the UI thread, from Connection callbacks and from the worker
	 * threads started here, with no locking.
	 */
	public int videoState = STATE_IDLE;
	public int audioState = STATE_IDLE;
	public int talkState = STATE_IDLE;
	/**
	 * Holds OPEN_AUDIO or CLOSE_AUDIO once the audio button has been pressed, and STATE_IDLE
	 * before then.
	 */
	public int isAudioOpen = STATE_IDLE;

	/**
	 * Stays -1 until init gets a port from JAL_StartPort. Frame input, recording and stream stop
	 * all address the native decoder through this port.
	 */
	private int decPort = -1;
	/**
	 * Counts automatic reconnects triggered by handler message 2; it is only logged.
	 */
	private int reconnectCount = 0;
	/**
	 * Index 0..2 captured by setQuality when the quality panel opens, used to roll back a rejected
	 * change. Example: the panel opens at 30, so this is 1; the user taps HD, so mVideoQuality
	 * becomes 52; if the device fails the request, onFailure puts 30 back.
	 */
	private int qualityWhich = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediacodec_play_video);
		// The order matters. The views must exist before listeners are attached, and init must run
		// last because startLiveRawVideo touches loading_view and restart_view.
		findView();
		setListener();
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the native stream right away on the UI thread. The slower Connection teardown and
		// finish() then run on a worker thread, so pausing always ends this activity.
		TorraVia_JNI.JAL_StopStream(decPort);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// stopAudioAndTalk starts its own thread, so its stop requests are not awaited by
				// the steps below.
				stopAudioAndTalk();
				if (isRecode) {
					isRecode = false;
					TorraVia_JNI.JAL_StopRec(decPort);
					handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
				}
				// The connection is only stopped and destroyed here if the stream had fully
				// started. A stream still connecting is left to its own callbacks.
				if (videoState == STATE_STARTED) {
					connection.stopLiveVideo(ID_NONE, CHANNEL_NUMBER, null);
					connection.destroy(ID_NONE, null);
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
	 * The recorder, the audio track and the sensor listener go with the activity, whichever way it
	 * was left.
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
		super.onDestroy();
	}

	private void findView() {
		mVibrabtor = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mSurface = (SurfaceView) findViewById(R.id.surface);
		mSurfaceHolder = mSurface.getHolder();
		// Sets the surface pixel format on the holder before any frame is drawn.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		loading_view = findViewById(R.id.ly_loading_view);
		record_show_layout = findViewById(R.id.record_show_layout);
		ly_bottom_video = findViewById(R.id.ly_bottom_video);
		loading_text = (TextView) findViewById(R.id.tv_loading_text);
		recode_text = (TextView) findViewById(R.id.recode_text);
		restart_view = (ImageView) findViewById(R.id.restart_view);
		smanos_logo = (ImageView) findViewById(R.id.smanos_logo);
		pure_white = (ImageView) findViewById(R.id.pure_white);
		iv_video_dot = (ImageView) findViewById(R.id.iv_video_dot);
		iv_fluent = (ImageView) findViewById(R.id.iv_fluent);
		iv_sd = (ImageView) findViewById(R.id.iv_sd);
		iv_hd = (ImageView) findViewById(R.id.iv_hd);
		btn_audio = (Button) findViewById(R.id.btn_audio);
		btn_talk = (Button) findViewById(R.id.btn_talk);
		btn_control_quality = (Button) findViewById(R.id.btn_control_quality);
		btn_flip = (Button) findViewById(R.id.btn_flip);
		btn_snap = (Button) findViewById(R.id.btn_snap);
		btn_recode = (Button) findViewById(R.id.btn_recode);
		pro_play = (ProgressBar) findViewById(R.id.pro_play);
		lv_up = findViewById(R.id.lv_up);
		lv_down = findViewById(R.id.lv_down);
		ly_video_quality = findViewById(R.id.ly_video_quality);
		ly_fluent = findViewById(R.id.ly_fluent);
		ly_sd = findViewById(R.id.ly_sd);
		ly_hd = findViewById(R.id.ly_hd);

		// Starting quality for the first startLiveVideo. setQuality maps 30 to the SD entry.
		mVideoQuality = 30;

	}

	private void setListener() {
		restart_view.setOnClickListener(this);
		mSurface.setOnClickListener(this);
		mSurface.setOnTouchListener(this);
		btn_audio.setOnClickListener(this);
		btn_talk.setOnClickListener(this);
		btn_control_quality.setOnClickListener(this);
		btn_flip.setOnClickListener(this);
		btn_snap.setOnClickListener(this);
		btn_recode.setOnClickListener(this);

		ly_fluent.setOnClickListener(this);
		ly_sd.setOnClickListener(this);
		ly_hd.setOnClickListener(this);
		lv_up.setOnClickListener(this);
		lv_down.setOnClickListener(this);

	}

	private void init() {
		// Registers this activity with the native layer and names onDecFrame as the method that
		// decoded frames are delivered to. The returned port identifies this decoder in every
		// later JAL_ call.
		decPort = TorraVia_JNI.JAL_StartPort(this, "onDecFrame", 0);

		gestureDetector = new GestureDetector(this, this);
		// The device must have been put in the app cache under "device_play" before this activity
		// starts. A null entry throws on the next line.
		device = (Device) Chuango.getInstance().getCache("device_play");
		connection = device.getConnection();
		// Both buffers use the platform minimum for the shared 8000 Hz mono 16-bit format. The mic
		// loop reads in 640-byte chunks regardless of this size.
		int audioBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);

		int recBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recBufSize);
		session = Velravik.getSession();
		// Without a session, no session-error listener is installed and session errors produce no
		// dialog here.
		if (session != null) {
			session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {

				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
					int test_id = 0;
					// Each error state picks the dialog text. Only expire also fires a re-login,
					// and the handlers for that re-login ignore the outcome.
					if (state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {
						test_id = R.string.force_offline;
					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.expire) {
						test_id = R.string.force_offline_expire;
						session.userReLogin(ID_NONE, null, null, new platformResultHandler() {

							@Override
							public void onSuccess(PlatformResult result) {
							}

							@Override
							public void onOtherFailure(PlatformResult result, HttpException e) {
							}

							@Override
							public void onCommandExecFailure(PlatformResult result, int rspCode) {
							}
						});
					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) {
						test_id = R.string.force_offline_off;
					}
					// The dialog is skipped while the activity is finishing, because a finishing
					// activity's context cannot host it.
					if (!context.isFinishing()) {
						Dialog alertDialog = new AlertDialog.Builder(context)
								.setTitle(context.getResources().getString(R.string.alert))
								.setMessage(context.getResources().getString(test_id))
								.setPositiveButton(context.getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The OK button sends the user to login, closes the
										// activities tracked by Chuango, finishes this one and
										// ends the process. Cancel only dismisses the dialog.
										startActivity(new Intent(context, LoginActivity.class));
										Chuango.getInstance().finishActivity();
										finish();
										System.exit(0);
									}
								}).setNegativeButton(context.getResources().getString(R.string.cancel), null)
								.create();
						alertDialog.show();
					}
				}
			});
		}

		// Created on the UI thread in onCreate, so every message below runs there. Worker threads
		// use it for all view changes.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The first picture is on screen. The stream counts as started, the loading view
				// gives way to the logo, rotation by sensor is armed, and the layout is
				// re-measured at four delays.
				case 1:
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
				// Reconnect path. It forces portrait, ends any recording, and fully stops and
				// destroys the connection. It then blocks the main thread for 400 ms before
				// starting the stream again.
				case 2:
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
					connection.stopLiveVideo(ID_NONE, CHANNEL_NUMBER, null);
					connection.destroy(ID_NONE, null);
					if (videoView != null) {
						videoView.stopCheckNoFrame();
					}
					try {
						Thread.sleep(400l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					reconnectCount++;
					LogUtil.i("iii", "timeout---------startLiveRawVideo-----count-->" + reconnectCount);

					startLiveRawVideo();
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
					View bar_do = (View) msg.obj;
					bar_do.setVisibility(msg.arg1);
					break;
				case pure_white_show:
					pure_white.setVisibility(View.VISIBLE);
					break;
				case pure_white_dismiss:
					pure_white.setVisibility(View.GONE);
					break;
				case MSG_SHOW_TOAST:
					ToastUtil.showToast(msg.arg1);
					break;

				default:
					break;
				}

			};
		};
		// videoView needs the handler, so it is built after it. Starting the stream comes last
		// because frames then flow into videoView.
		videoView = new VideoViewActivity(this, mSurface, handler);
		// 开启视频
		startLiveRawVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Portrait leaves fullscreen and landscape enters it. Any other orientation value leaves
		// the current mode unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides or shows the lv_up and lv_down bands and tells videoView the mode. Because the final
	 * size is only known after layout, videoView's position is refreshed four times at growing
	 * delays.
	 */
	public void setFullScreen(boolean isfull) {
		Window win = getWindow();
		if (isfull) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lv_down.setVisibility(View.GONE);
			lv_up.setVisibility(View.GONE);
			videoView.setFull(true);
		} else {

			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lv_down.setVisibility(View.VISIBLE);
			lv_up.setVisibility(View.VISIBLE);
			videoView.setFull(false);

		}
		isFullscreen = isfull;
		updateSize(128);
		updateSize(256);
		updateSize(512);
		updateSize(1024);
	}

	public int getVideoQuality() {
		return mVideoQuality;
	}

	/**
	 * Each call makes a one-shot Timer. Its task posts refreshPosition to the UI thread and then
	 * cancels the timer so that its thread ends. The calls with 128, 256, 512 and 1024 give
	 * refreshes at about 0.13, 0.26, 0.51 and 1.02 s.
	 */
	private void updateSize(int time) {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						if (videoView != null) {
							videoView.refreshPosition();
						}
					}
				});
				timer.cancel();
			}
		};
		timer.schedule(task, time);
	}

	// 开启实时视频
	private final static int ID_NONE = 0;
	/**
	 * ID_NONE (0) is used for calls whose answer is matched by command, ignored, or sent to a
	 * separate handler. CHANNEL_NUMBER is the channel given on every Connection call.
	 */
	private final static int CHANNEL_NUMBER = 1;

	/**
	 * Runs on the Connection's delivery thread. Each non-null frame goes into the decode port with
	 * key-frame flag 1 or 0 alongside its type and timestamp; null frames are dropped.
	 */
	private Connection.RawLiveVideoReceiver rawLiveVideoReceiver = new Connection.RawLiveVideoReceiver() {
		@Override
		public void onReceive(int type, long ts, boolean isKeyFrame, byte[] video) {
			LogUtil.d(TAG, "raw video data:" + video + ",decPort:" + decPort + ",isKeyFrame:" + isKeyFrame);
			if (video != null) {
				if (isKeyFrame) {
					TorraVia_JNI.JAL_PutFramePort(decPort, type, ts, 1, video);
				} else {
					TorraVia_JNI.JAL_PutFramePort(decPort, type, ts, 0, video);
				}
			}
		}
	};

	/**
	 * Does nothing without a connection. Otherwise it shows the loading view, keeps the screen on
	 * and enters STATE_CONNECTTING. The result arrives in onSuccess or onFailure under
	 * START_LIVE_VIDEO.
	 */
	private void startLiveRawVideo() {
		if (connection != null) {
			LogUtil.i("iii", "正在建立连接....");
			loading_view.setVisibility(View.VISIBLE);
			loading_text.setText(getResources().getText(R.string.video_play_making_connection));
			mSurface.setKeepScreenOn(true);
			videoState = STATE_CONNECTTING;
			restart_view.setVisibility(View.INVISIBLE);
			connection.startLiveVideo(START_LIVE_VIDEO, CHANNEL_NUMBER, mVideoQuality, rawLiveVideoReceiver, this);
		}
	}

	/**
	 * Called by the native decoder for each decoded frame. It draws the RGB buffer with its
	 * reported width and height, then returns 1.
	 */
	public int onDecFrame(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, long nStamp, int nType,
			int nReserved) throws InterruptedException {
		LogUtil.d(TAG, "w=" + nWidth + ", h=" + nHeight + ", size=" + nSize);
		videoView.showRGB(pBuf, nWidth, nHeight);
		return 1;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lv_up:
		case R.id.lv_down:
			// 如果清晰度界面显示，强制隐藏
			if (ly_video_quality.isShown()) {
				ly_video_quality.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.surface:
			LogUtil.i("iii", "click---------------surface");
			// The bottom bar only toggles once video is playing, so it cannot appear over the
			// loading view.
			if (videoState == STATE_STARTED) {
				ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
			}
			break;
		case R.id.btn_recode:
			Recode();

			break;
		case R.id.btn_snap:
			Capture();
			break;
		case R.id.btn_talk:
			// 震动时间设置
			mVibrabtor.vibrate(40);
			// Talk and audio both need a running stream. Only the tap vibration happens without
			// one.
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
		case R.id.btn_control_quality:
			// 点击按钮后，如果正在录像，不响应
			if (isRecode) {
				return;
			}
			// 显示或禁用质量框，根据当前视频质量设置图标
			ly_video_quality.setVisibility(!ly_video_quality.isShown() ? View.VISIBLE : View.INVISIBLE);
			setQuality();
			break;
		case R.id.restart_view:
			startLiveRawVideo();
			break;
		case R.id.btn_flip:
			flipDevice();
			break;
		case R.id.ly_fluent:
			// Each quality row applies its index, moves the tick mark to itself and closes the
			// panel. The tick moves even if the device later rejects the change.
			setQulity(0);

			iv_fluent.setVisibility(View.VISIBLE);
			iv_sd.setVisibility(View.INVISIBLE);
			iv_hd.setVisibility(View.INVISIBLE);
			ly_video_quality.setVisibility(View.INVISIBLE);
			break;
		case R.id.ly_sd:
			setQulity(1);

			iv_fluent.setVisibility(View.INVISIBLE);
			iv_sd.setVisibility(View.VISIBLE);
			iv_hd.setVisibility(View.INVISIBLE);
			ly_video_quality.setVisibility(View.INVISIBLE);
			break;
		case R.id.ly_hd:
			setQulity(2);

			iv_fluent.setVisibility(View.INVISIBLE);
			iv_sd.setVisibility(View.INVISIBLE);
			iv_hd.setVisibility(View.VISIBLE);
			ly_video_quality.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 设置当前画面质量
	 */
	private void setQuality() {

		// Maps the current value to a panel index and tick: 52 to HD (2), 30 to SD (1), 9 to
		// fluent (0). Any other value leaves which at -1 and the ticks untouched.
		int which = -1;
		switch (mVideoQuality) {
		case 52:
			which = 2;
			iv_hd.setVisibility(View.VISIBLE);
			iv_sd.setVisibility(View.INVISIBLE);
			iv_fluent.setVisibility(View.INVISIBLE);
			break;
		case 30:
			which = 1;
			iv_sd.setVisibility(View.VISIBLE);
			iv_fluent.setVisibility(View.INVISIBLE);
			iv_hd.setVisibility(View.INVISIBLE);
			break;

		case 9:
			which = 0;
			iv_fluent.setVisibility(View.VISIBLE);
			iv_sd.setVisibility(View.INVISIBLE);
			iv_hd.setVisibility(View.INVISIBLE);
			break;

		}
		qualityWhich = which;

	}

	/**
	 * 设置视频质量
	 */
	private void setQulity(int which) {
		// Index to value: 2 to 52, 1 to 30, 0 to 9. The value is stored even when the video is not
		// playing, so the next startLiveRawVideo uses it.
		switch (which) {
		case 2:
			mVideoQuality = 52;
			break;
		case 1:
			mVideoQuality = 30;
			break;
		case 0:
			mVideoQuality = 9;
			break;
		}

		if (videoState != STATE_STARTED) {
			return;
		}

		// The request is sent from a worker thread. Its answer is routed by SET_VIDEO_QUALITY.
		new Thread() {
			public void run() {
				if (connection != null) {
					connection.setVideoQuality(SET_VIDEO_QUALITY, CHANNEL_NUMBER, mVideoQuality,
							PlayVideoRecodeWithVoice.this);
				}
			};
		}.start();
	}

	private void audioPress() {
		LogUtil.i("iii", "audioPress---audioState-0->" + audioState);
		// Taps are ignored while a start or stop is in flight. The pending answer in onSuccess or
		// onFailure will settle the state.
		if (audioState == STATE_STARTING || audioState == STATE_STOPING) {
			return;
		}
		// Listening and talking exclude each other. A failed talk close still counts as talking
		// while a connection exists.
		if (talkState == STATE_STARTED || talkState == STATE_STARTING || talkState == STATE_STOPING
				|| (talkState == STATE_CLOSE_TALK_FAIL && connection != null)) {
			ToastUtil.showToast(R.string.video_play_close_talk);
			return;
		}
		btn_audio.setBackgroundResource(R.drawable.audio_process);
		switch (audioState) {
		// Closing path. A previous failed close lands here too, so the next tap retries the close.
		case STATE_STARTED:
		case STATE_CLOSE_AUDIO_FAIL:
			if (connection == null) {
				return;
			}
			isAudioOpen = CLOSE_AUDIO;
			LogUtil.i("iii", "audioPress---444444444----------->");
			// While recording, the live audio stream keeps feeding the recording. So only playback
			// stops, and audioState becomes RECODE_CLOSE_AUDIO instead of the stream being closed.
			if (isRecode && audioState == STATE_STARTED) {
				if (audioTrack != null) {
					audioTrack.stop();
				}
				LogUtil.i("iii", "audioPress---5555555555555-------------->");
				audioState = RECODE_CLOSE_AUDIO;
				btn_audio.setBackgroundResource(R.drawable.audio_off);
				return;
			}
			LogUtil.i("iii", "audioPress---66666666666666-------------->");

			if (audioTrack != null) {
				audioTrack.stop();
			}
			LogUtil.i("iii", "关闭音频");
			audioState = STATE_STOPING;
			connection.stopLiveAudio(STOP_LIVE_AUDIO, CHANNEL_NUMBER, this);
			break;
		// Opening path, including retries after failures and the RECODE_* states set during
		// recording.
		case STATE_IDLE:
		case STATE_OPEN_AUDIO_FAIL:
		case RECODE_OPEN_AUDIO:
		case RECODE_CLOSE_AUDIO:
		case RECODE_OPEN_AUDIO_FAIL:
			if (connection == null) {
				return;
			}
			isAudioOpen = OPEN_AUDIO;

			LogUtil.i("iii", "audioPress---00000000000000-------------->");
			// While recording, audio is already streaming, so playback just resumes. Example:
			// recording starts with audio off, and onSuccess sets RECODE_OPEN_AUDIO. A tap then
			// lands here, plays the track and sets STATE_STARTED.
			if (isRecode
					&& (audioState == RECODE_CLOSE_AUDIO || audioState == RECODE_OPEN_AUDIO || audioState == STATE_STARTED)) {
				LogUtil.i("iii", "audioPress---111111111111111-------------->");
				btn_audio.setBackgroundResource(R.drawable.audio_on);
				if (audioTrack != null) {
					audioTrack.play();
				}
				audioState = STATE_STARTED;
				return;
			}
			LogUtil.i("iii", "audioPress---22222222222-------------->");
			// A new startLiveAudio is only requested when no recording holds the stream, or when
			// the earlier start failed.
			if (!isRecode || (isRecode && audioState == RECODE_OPEN_AUDIO_FAIL) || audioState == STATE_OPEN_AUDIO_FAIL) {
				LogUtil.i("iii", "audioPress---33333333333333-------------->");
				connection.startLiveAudio(START_LIVE_AUDIO, CHANNEL_NUMBER, receiver, this);
			}
			// Stays STATE_STARTING until onSuccess or onFailure answers START_LIVE_AUDIO.
			audioState = STATE_STARTING;
			LogUtil.i("iii", "开启音频");

			break;
		}
	}

	/**
	 * Runs on the Connection's delivery thread. Packets are dropped if the track or the data is
	 * missing.
	 */
	private Connection.LiveAudioReceiver receiver = new Connection.LiveAudioReceiver() {
		@Override
		public void onReceiveAudio(byte[] audio) {
			if (audioTrack == null || audio == null) {
				return;
			}
			if (isRecode) {
				// While recording, every audio packet goes into the decode port with the fixed
				// type and timestamp given here, whether or not the user is listening.
				TorraVia_JNI.JAL_PutFramePort(decPort, 3, 1L, 0, audio);
			}
			// Packets are played only if the user asked for audio and the stream is in a playing
			// state. During recording with audio off, packets are recorded but not heard.
			if (isAudioOpen == OPEN_AUDIO
					&& (audioState == RECODE_OPEN_AUDIO || audioState == STATE_STARTED)) {
				try {
					audioTrack.write(audio, 0, audio.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// talk
	// 对讲时，音频不可用
	private void talkPress() {
		LogUtil.i("iii", "talkPress---talkState-0->" + talkState);
		// Taps are ignored while a talk start or stop is still awaiting its answer.
		if (talkState == STATE_STARTING || talkState == STATE_STOPING) {
			return;
		}
		// Talking is refused while listening is on, starting, stopping or stuck after a failed
		// close.
		if (audioState == STATE_STARTED || audioState == STATE_STARTING || audioState == STATE_STOPING
				|| (audioState == STATE_CLOSE_AUDIO_FAIL && connection != null)) {
			ToastUtil.showToast(R.string.video_play_close_audio);
			return;
		}
		btn_talk.setBackgroundResource(R.drawable.talk_process);
		switch (talkState) {
		case STATE_STARTED:
		case STATE_CLOSE_TALK_FAIL:
			if (connection == null) {
				return;
			}
			// The microphone stops before the stop request goes out. That ends the send loop
			// started in onSuccess, because talkState no longer equals STATE_STARTED.
			talkState = STATE_STOPING;
			if (audioRecord != null) {
				audioRecord.stop();
			}
			if (connection != null) {
				LogUtil.i("iii", "关闭对讲");
				connection.stopTalkBack(STOP_LIVE_TALK, CHANNEL_NUMBER, this);
			}
			break;

		case STATE_IDLE:
		case STATE_OPEN_TALK_FAIL:
			if (connection == null) {
				return;
			}
			// The microphone only starts recording once onSuccess confirms START_LIVE_TALK.
			talkState = STATE_STARTING;
			LogUtil.i("iii", "开启对讲");
			connection.startTalkBack(START_LIVE_TALK, CHANNEL_NUMBER, this);
			break;
		}
	}

	/**
	 * 翻转设备
	 */
	private void flipDevice() {
		// A visible progress bar means a flip is already in flight, so repeated taps are ignored.
		if (pro_play.isShown()) {
			return;
		}
		if (oritation == null) {
			ToastUtil.showToast(R.string.operate_failed);
			return;
		}
		// The values pair up as horizontal with vertical and upright with turn180. Because
		// oritation is not changed in between, only one of the four checks can match; any other
		// value leaves toOri null.
		Orientation toOri = null;
		if (oritation.equals(Orientation.horizontal)) {
			toOri = Orientation.vertical;
		}
		if (oritation.equals(Orientation.vertical)) {
			toOri = Orientation.horizontal;
		}
		if (oritation.equals(Orientation.upright)) {
			toOri = Orientation.turn180;
		}
		if (oritation.equals(Orientation.turn180)) {
			toOri = Orientation.upright;
		}
		final Orientation resultOri = toOri;
		if (videoState != STATE_STARTED) {
			return;
		}
		pro_play.setVisibility(View.VISIBLE);
		new Thread() {

			public void run() {
				if (connection != null) {
					connection.setOrientation(ID_NONE, CHANNEL_NUMBER, resultOri, new DeviceResultHandler() {

						@Override
						public void onSuccess(DeviceResult deviceResult) {
							// The stored orientation changes only when the device confirms, so a
							// failed flip leaves the next toggle starting from the old value.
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
			};
		}.start();
	}

	/**
	 * Works on a worker thread. It saves the current bitmap as a snapshot and then shows and
	 * removes the white flash overlay through the handler. With no bitmap, the handler shows the
	 * failure toast, using the string ID in arg1.
	 */
	private void Capture() {
		new Thread() {
			public void run() {
				Bitmap bit = videoView.getBitmap();
				if (bit != null) {
					FileUtils.saveSnapDir(bit, device);
					handler.sendMessage(handler.obtainMessage(pure_white_show));
					Animation alpha = new AlphaAnimation(1.0f, 0.0f);
					alpha.setDuration(600);
					pure_white.setAnimation(alpha);
					handler.sendMessage(handler.obtainMessage(pure_white_dismiss));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.operate_failed, 0));
				}
			};
		}.start();
	}

	private void Recode() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Starting a recording passes the native recorder the path that FileUtils returns,
				// with the current bitmap saved alongside. A nonzero result means the recording
				// did not start.
				if (!isRecode) {
					// 保存录像存放路径
					String path = FileUtils.saveRecodeDir(videoView.getBitmap(), device);
					int rstCode = TorraVia_JNI.JAL_StartRec(decPort, path);
					if (rstCode != 0) {
						// toast
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.operate_failed, 0));
					} else {
						isRecode = true;
						handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_VISIBLE));
						// 开启录音
						if (audioState != STATE_STARTED && isAudioOpen != OPEN_AUDIO) {
							connection.startLiveAudio(START_LIVE_AUDIO, CHANNEL_NUMBER, receiver,
									PlayVideoRecodeWithVoice.this);
						}
						// 开启闪烁线程
						new Thread(new Runnable() {
							public void run() {
								// Flips the record dot every 800 ms through the handler. The loop
								// stops at the first check after isRecode turns false.
								while (isRecode) {
									try {
										if (iv_video_dot.isShown()) {
											handler.sendMessage(handler.obtainMessage(BAR_WHICH_DO_WHAT, View.INVISIBLE,
													0, iv_video_dot));
										} else {
											handler.sendMessage(handler.obtainMessage(BAR_WHICH_DO_WHAT, View.VISIBLE,
													0, iv_video_dot));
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
					isRecode = false;
					TorraVia_JNI.JAL_StopRec(decPort);
					handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
					// 不属于 开启音频状态下
					if (isAudioOpen != OPEN_AUDIO) {
						connection.stopLiveAudio(STOP_LIVE_AUDIO, CHANNEL_NUMBER, PlayVideoRecodeWithVoice.this);
					}
				}

			}
		}).start();
	}

	@Override
	public void onSuccess(DeviceResult result) {
		// The stream has connected but no picture has arrived yet. videoView starts watching for
		// frames and the loading text changes. Message 1 later hides the loading view.
		if (result.getRequestId() == START_LIVE_VIDEO && result.getRequestCommand() == DeviceCmd.startLiveVideo) {// 视频建立连接成功
			LogUtil.i("iii", "视频建立连接成功");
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
			// The camera's current orientation is what the flip button turns from.
			connection.getOrientation(ID_NONE, CHANNEL_NUMBER, this);
		} else if (result.getRequestCommand() == DeviceCmd.getOrientation) {
			// Matched by command alone, since getOrientation is sent with ID_NONE.
			oritation = ((GetOrientaionResult) result).getOrientation();
		} else if (result.getRequestId() == START_LIVE_AUDIO
				&& result.getRequestCommand() == DeviceCmd.startLiveAudio) {// 视频开启音频成功
			// The button and STATE_STARTED follow only a user request. During recording,
			// audioState is then overwritten with RECODE_OPEN_AUDIO.
			if (btn_audio != null && isAudioOpen == OPEN_AUDIO) {
				btn_audio.setBackgroundResource(R.drawable.audio_on);
				audioState = STATE_STARTED;
			}
			if (audioTrack != null) {
				audioTrack.play();
			}
			if (isRecode) {
				audioState = RECODE_OPEN_AUDIO;
			}
			LogUtil.i("iii", "开启音频成功");
		} else if (result.getRequestId() == STOP_LIVE_AUDIO) {
			audioState = STATE_IDLE;
			if (btn_audio != null) {
				if (isAudioOpen == CLOSE_AUDIO) {
					btn_audio.setBackgroundResource(R.drawable.audio_off);
				}
			}
			LogUtil.i("iii", "关闭音频成功");
		} else if (result.getRequestId() == START_LIVE_TALK && result.getRequestCommand() == DeviceCmd.startTalkBack) {
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_on);
			}
			talkState = STATE_STARTED;
			if (audioRecord != null) {
				LogUtil.i("iii", "开启录音");
				audioRecord.startRecording();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends 640-byte chunks, which are 320 16-bit samples or 40 ms at 8000 Hz,
						// while talkState stays STATE_STARTED. Each read blocks until the
						// microphone fills the chunk.
						while (talkState == STATE_STARTED) {
							byte[] sound = new byte[640];
							audioRecord.read(sound, 0, sound.length);
							connection.sendTalkBackData(CHANNEL_NUMBER, sound);
						}
					}
				}).start();
			}
			LogUtil.i("iii", "开启对讲成功");
		} else if (result.getRequestId() == STOP_LIVE_TALK && result.getRequestCommand() == DeviceCmd.stopTalkBack) {
			talkState = STATE_IDLE;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_off);
			}
			LogUtil.i("iii", "关闭对讲成功");
		} else if (result.getRequestId() == SET_VIDEO_QUALITY) {
			updateSize(128);
			updateSize(256);
			updateSize(512);
			updateSize(1024);
		}
	}

	@Override
	public void onFailure(DeviceResult result, int rspCode) {
		// On failure the activity shows a toast and the restart button, and destroys the
		// connection. The bands turn black if a frame was ever drawn, otherwise list-coloured.
		if (result.getRequestId() == START_LIVE_VIDEO && result.getRequestCommand() == DeviceCmd.startLiveVideo) {// 视频建立连接失败
			LogUtil.i("iii", "START_LIVE_VIDEO视频建立连接失败");
			if (loading_view != null) {
				loading_view.setVisibility(View.INVISIBLE);
			}
			if (ly_bottom_video != null) {
				ly_bottom_video.setVisibility(android.view.View.INVISIBLE);
			}
			videoState = STATE_FAIL;

			// Known codes get specific messages. Any other code, like -3, shows the
			// connection-timeout text.
			switch (rspCode) {
			case -3:
				ToastUtil.showToast(R.string.video_play_connect_timeout);
				break;
			case -1:
				ToastUtil.showToast(R.string.video_play_order_timeout);
				break;
			case 1003:
				ToastUtil.showToast(R.string.video_play_device_unshare);
				break;
			case 1004:
				ToastUtil.showToast(R.string.main_video_device_offline);
				break;
			default:
				ToastUtil.showToast(R.string.video_play_connect_timeout);
			}
			connection.destroy(ID_NONE, null);

			if (restart_view != null) {
				restart_view.setVisibility(android.view.View.VISIBLE);
			}
			if (videoView != null) {
				videoView.stopCheckNoFrame();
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
		} else if (result.getRequestId() == START_LIVE_AUDIO
				&& result.getRequestCommand() == DeviceCmd.startLiveAudio) {// 视频开启音频失败
			// A start the user asked for marks the button off and sets STATE_OPEN_AUDIO_FAIL. A
			// start that only the recording asked for sets RECODE_OPEN_AUDIO_FAIL, so the next
			// audio tap requests the stream again.
			if (btn_audio != null && isAudioOpen == OPEN_AUDIO) {
				btn_audio.setBackgroundResource(R.drawable.audio_off);
				audioState = STATE_OPEN_AUDIO_FAIL;
			}
			if (isRecode && isAudioOpen != OPEN_AUDIO) {
				audioState = RECODE_OPEN_AUDIO_FAIL;
			}
			LogUtil.i("iii", "开启音频失败");
		} else if (result.getRequestId() == STOP_LIVE_AUDIO) {
			if (btn_audio != null) {
				if (isAudioOpen == CLOSE_AUDIO) {
					// After a failed close the button stays on and the state is
					// STATE_CLOSE_AUDIO_FAIL. The next tap retries the close, and talk stays
					// blocked meanwhile.
					audioState = STATE_CLOSE_AUDIO_FAIL;
					btn_audio.setBackgroundResource(R.drawable.audio_on);
				}
			}
			LogUtil.i("iii", "关闭音频失败:" + rspCode);
		} else if (result.getRequestId() == START_LIVE_TALK && result.getRequestCommand() == DeviceCmd.startTalkBack) {
			// A failed talk start leaves STATE_OPEN_TALK_FAIL, which talkPress treats like idle.
			talkState = STATE_OPEN_TALK_FAIL;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_off);
			}
			LogUtil.i("iii", "开启对讲失败:" + rspCode);
		} else if (result.getRequestId() == STOP_LIVE_TALK && result.getRequestCommand() == DeviceCmd.stopTalkBack) {
			// A failed talk close keeps the button on. The next talk tap retries the stop, and
			// audio taps are refused meanwhile.
			talkState = STATE_CLOSE_TALK_FAIL;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_on);
			}
			LogUtil.i("iii", "关闭对讲失败:" + rspCode);
		} else if (result.getRequestId() == SET_VIDEO_QUALITY) {
			// Rolls the quality back to the value recorded in qualityWhich when the panel opened.
			// If qualityWhich is still -1, mVideoQuality keeps the rejected value.
			switch (qualityWhich) {
			case 2:
				mVideoQuality = 52;
				break;
			case 1:
				mVideoQuality = 30;
				break;
			case 0:
				mVideoQuality = 9;
				break;
			}
			updateSize(128);
			updateSize(256);
			updateSize(512);
			updateSize(1024);
			LogUtil.i("iii", "视频质量设置failllllllllllllllllllllllllllllll");
		}
	}

	public void startSensor() {
		// Any earlier listener is removed first, so only one listener is ever registered.
		releaseSensor();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) { // 传递加速传感器的三个参数值，
					float[] values = event.values;
					float xValue = Math.abs(values[0]); // 记录x轴重力加速度
					float yValue = Math.abs(values[1]); // 记录y轴重力加速度
					float zValue = Math.abs(values[2]); // 记录z轴重力加速度
					// A large sideways reading with a small vertical one means the phone is held
					// on its side. Example: x=9.5, y=1.0 triggers, while upright portrait at
					// x=0.5, y=9.6 does not. The listener removes itself on the first trigger, so
					// rotation by sensor is armed once per startSensor.
					if (xValue > 3 && yValue < 3) { // x轴状态发生改变，表示oritation发生横竖变化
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
		// Acts only when all three are set, then clears them. Later calls do nothing until
		// startSensor runs again.
		if (sensorEventListener != null && sensorManager != null && gyroSensor != null) {
			sensorManager.unregisterListener(sensorEventListener, gyroSensor);
			sensorManager = null;
			sensorEventListener = null;
			gyroSensor = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the surface forwards touches here. GestureDetector turns them into the onDown,
		// onScroll and onSingleTapUp calls below.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Set on a double tap or an accepted drag, and cleared by releaseDoubleCLick.
	 */
	public boolean isDoubleClick = false;

	public void releaseDoubleCLick() {
		isDoubleClick = false;
	}

	private long lastClickScreen;

	@Override
	public boolean onDown(MotionEvent e) {
		if (videoState == STATE_STARTED) {
			// Two downs within 250 ms count as a double tap. Resetting lastClickScreen to 0 makes
			// a third tap a fresh single tap. Example: downs at 1000 and 1200 ms make a double,
			// and the next at 1400 ms is single since 1400 − 0 ≥ 250.
			if (System.currentTimeMillis() - lastClickScreen < 250) {
				isDoubleClick = true;
				ly_bottom_video.setVisibility(View.INVISIBLE);

				lastClickScreen = 0;
				videoView.onDoubleClick(e);
			} else {
				videoView.onClick(e);
				lastClickScreen = System.currentTimeMillis();
			}
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean drag = false;
		// Any scroll hides the bottom bar. Dragging the picture only happens while playing, and
		// videoView decides whether the drag applies.
		ly_bottom_video.setVisibility(View.INVISIBLE);

		if (videoState == STATE_STARTED) {
			drag = videoView.onDrag(e2);
			if (drag) {
				isDoubleClick = true;
			}
		}
		return drag;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Toggles the bottom bar on each single tap, whatever the video state.
		ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE : View.VISIBLE);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The back key closes the quality panel first. In fullscreen it next returns to
			// portrait and re-arms the sensor, and only after that does it leave.
			if (ly_video_quality.isShown()) {
				ly_video_quality.setVisibility(View.INVISIBLE);
			} else {

				if (isFullscreen) {
					releaseSensor();
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isFullscreen = false;
					// 两秒后重新开启重力感应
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
					// While playing, the last frame is saved as the device's picture. getBitmap
					// must not return null in this state.
					if (videoState == STATE_STARTED && videoView.getBitmap().getWidth() > 0) {
						FileUtils.saveImage(device, videoView.getBitmap());
					}
					// The closing state stops the clicks that check for STATE_STARTED. The native
					// stream stops on the UI thread, and the Connection teardown runs in
					// doInBackground.
					videoState = STATE_CLOSE_ACTIVITY;
					TorraVia_JNI.JAL_StopStream(decPort);
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							if (isRecode) {
								isRecode = false;
								TorraVia_JNI.JAL_StopRec(decPort);
								handler.sendMessage(handler.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
							}
							stopAudioAndTalk();
							boolean stop = connection.stopLiveVideo(ID_NONE, CHANNEL_NUMBER, null);
							boolean destroy = connection.destroy(ID_NONE, null);
							LogUtil.i("iii", "stop-----stop-----backkkkkkkkkkkkkkkkkkkkkkkdd----->" + stop);
							LogUtil.i("iii", "destroy-----destroy------backkkkkkkkkkkkkkkkkkkkkdd--->" + destroy);
							videoState = STATE_IDLE;
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Back on the UI thread, it stops frame checking, releases both audio
							// objects, resets the audio and talk states, and then finishes.
							if (videoView != null) {
								videoView.stopCheckNoFrame();
							}
							if (audioRecord != null) {
								audioRecord.stop();
								audioRecord.release();
								talkState = STATE_IDLE;
							}
							if (audioTrack != null) {
								audioTrack.stop();
								audioTrack.release();
								audioState = STATE_IDLE;
							}
							finish();
						}

					}.execute();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭音频和对讲
	 */
	private void stopAudioAndTalk() {
		// Runs on its own thread. For talk and for audio, it stops only if that stream is on or
		// its last close failed, stopping the local device first and then asking the Connection to
		// stop.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (talkState == STATE_STARTED || (talkState == STATE_CLOSE_TALK_FAIL && connection != null)) {
					talkState = STATE_STOPING;
					if (audioRecord != null) {
						audioRecord.stop();
					}
					if (connection != null) {
						connection.stopTalkBack(STOP_LIVE_TALK, CHANNEL_NUMBER, PlayVideoRecodeWithVoice.this);
					}
				}
				if (audioState == STATE_STARTED || (audioState == STATE_CLOSE_AUDIO_FAIL && connection != null)) {
					audioState = STATE_STOPING;
					if (audioTrack != null) {
						audioTrack.stop();
					}
					connection.stopLiveAudio(STOP_LIVE_AUDIO, CHANNEL_NUMBER, PlayVideoRecodeWithVoice.this);
				}
			}
		}).start();

	}
}
