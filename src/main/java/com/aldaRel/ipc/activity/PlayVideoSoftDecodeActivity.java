/*
 * Plays a camera's live stream by decoding it in software, and adds a snapshot, recording, listen,
 * talk-back, quality and flip controls. Raw frames from the connection's video receiver go into a
 * native decoder port. The decoder calls onDecFrame by name, and the RGB result is drawn through
 * VideoViewActivity. Every device request passes this activity as its result handler, so onSuccess
 * and onFailure tell results apart by request id and command and move videoState, audioState and
 * talkState. Background threads report back to the UI through one Handler whose message codes are
 * the private constants below. Pausing, the back key and a session error each end the activity.
 */
package com.aldaRel.ipc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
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
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.velravik.video.sdk.device.entity.Connection.LiveAudioReceiver;
import com.velravik.video.sdk.device.entity.Connection.RawLiveVideoReceiver;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener;
import com.velravik.video.sdk.platform.entity.Session.OnSessionErrorStateListener.SessionErrorState;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoSoftDecodeActivity extends BaseActivity implements
		OnClickListener, OnGestureListener, OnTouchListener,DeviceResultHandler, VideoViewActivity.QualitySource {

	/**
	 * Shared by the videoState, audioState and talkState fields. Starting and stopping are
	 * transient states that block new presses, and the *_FAIL states record which request failed
	 * so the next press retries it.
	 */
	public static final int STATE_IDLE = -1;
	public static final int STATE_STARTING = 7;
	public static final int STATE_STARTED = 8;
	public static final int STATE_STOPING = 9;
	public static final int STATE_FAIL = 10;
	public static final int STATE_RECONNECT = 11;
	public static final int STATE_CONNECTTING = 12;
	public static final int STATE_CLOSE_ACTIVITY = 20;
	public static final int STATE_CLOSE_AUDIO_FAIL = 21;
	public static final int STATE_OPEN_AUDIO_FAIL = 22;
	public static final int STATE_CLOSE_TALK_FAIL = 23;
	public static final int STATE_OPEN_TALK_FAIL = 24;
	
	/**
	 * Read and written from the UI thread, from worker threads and from SDK callbacks.
	 */
	public int videoState = STATE_IDLE;
	public int audioState = STATE_IDLE;
	public int talkState = STATE_IDLE;

	private SensorManager sensorManager;
	private Sensor gyroSensor;
	private SensorEventListener sensorEventListener;

	private ImageView restart_view;

	private VideoViewActivity videoView;
	private View loading_view;

	private TextView loading_text;
	private ImageView smanos_logo;
	private ProgressBar pro_play;
	private ImageView iv_video_dot;
	private TextView fluent;
	private TextView sd;
	private TextView hd;
	private TextView recode_text;
	private View lv_up;
	private View lv_down;
	private View ly_bottom_video;
	private View ly_video_quality;
	private View record_show_layout;

	private Button btn_audio;
	private Button btn_talk;
	private Button btn_control_quality;
	private Button btn_flip;
	private Button btn_snap;
	private Button btn_recode;
	private ImageView pure_white;
	private MediaPlayer mediaPlayer;
	private Vibrator mVibrabtor;

	private boolean isFullscreen;

	/**
	 * Holds one of 9, 30 or 52 after any quality choice. findView sets it to 30, so the first
	 * stream is requested with 30.
	 */
	private int mVideoQuality = -1;
	/**
	 * Request id for setVideoQuality. onSuccess and onFailure match it by id alone.
	 */
	public static int SET_VIDEO_QUALITY = 18;
	/**
	 * Request ids 13 to 19 tag device requests so that the shared result callbacks can route each
	 * result.
	 */
	private final int START_LIVE_VIDEO = 13;
	private final int START_LIVE_AUDIO = 15;
	private final int STOP_LIVE_AUDIO = 16;
	private final int START_LIVE_TALK = 17;
	private final int STOP_LIVE_TALK = 19;

	/**
	 * Handler message codes, which share one switch with the codes 1 and 2 handled there.
	 */
	private final int MSG_SHOW_TOAST = 25;

	/**
	 * Native decoder port opened in init. Every frame, recording and stop call uses it.
	 */
	private int decPort = -1;

	/**
	 * Last orientation reported by the camera. It stays null until getOrientation succeeds, and
	 * until then flipping only shows a failure toast.
	 */
	private Orientation oritation;

	private Device device;
	private Connection connection;

	private Surface surface;
	private AudioTrack audioTrack;
	private boolean isRecode;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurface;
	private AudioRecord audioRecord;
	private Handler handler;
	private Session session;
	private GestureDetector gestureDetector;
	public boolean isDoubleClick;
	/**
	 * Counts reconnects made by handler message 2. It is only logged and never limits retries.
	 */
	private int reconnectCount = 0;
	/**
	 * Time of the last single tap on the video, used by onDown to detect a double tap.
	 */
	private long lastClickScreen;
	/**
	 * Index 0, 1 or 2 of the quality in force when the panel was opened, or -1. onFailure restores
	 * it when a quality change is refused.
	 */
	private int qualityWhich = -1;
	private AlertDialog mDialog;
	/**
	 * Message codes for work posted from background threads. BAR_WHICH_DO_WHAT sets the visibility
	 * in arg1 on the View carried in obj.
	 */
	private final static int BAR_WHICH_DO_WHAT = 30;
	private final static int START_VIDEO_TEXT_VISIBLE = 28;
	private final static int START_VIDEO_TEXT_INVISIBLE = 29;
	private final static int pure_white_show = 26;
	private final static int pure_white_dismiss = 27;
	/**
	 * Left and right volume for the shutter sound loaded by initSnapSound.
	 */
	private static final float BEEP_VOLUME = 0.60f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: init uses the views and the listeners are bound by findView and
		// setListener, and init also starts the stream at once.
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
		// The decoder stream is stopped at once on the UI thread. The slower SDK calls run on the
		// thread below.
		TorraVia_JNI.JAL_StopStream(decPort);
		// Leaving the screen always ends this activity: the worker stops everything that is live
		// and then calls finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				stopAudioAndTalk();

				if (isRecode) {
					isRecode = false;
					TorraVia_JNI.JAL_StopRec(decPort);
					handler.sendMessage(handler
							.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
				}

				// The stream is stopped only when it is fully started. A connection still
				// connecting or failed is not stopped here.
				if (videoState == STATE_STARTED) {
					connection.stopLiveVideo(0, 1, null);
					connection.destroy(0, null);

					videoState = STATE_IDLE;
					if (videoView != null) {
						videoView.stopCheckNoFrame();
					}
				}
				// stopAudioAndTalk returns straight away because it runs on its own thread, so its
				// stop requests may still be in flight at this point.
				PlayVideoSoftDecodeActivity.this.finish();
			}
		}).start();
	}

	/**
	 * The recorder, the audio track, the shutter sound and the sensor listener go with the
	 * activity, whichever way it was left.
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
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void findView() {
		// Gets the vibrator used for the 40 ms feedback pulse on the listen and talk buttons.
		mVibrabtor = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		mSurface = (SurfaceView) findViewById(R.id.surface);
		mSurfaceHolder = mSurface.getHolder();
		// The surface format matches the RGB frames that onDecFrame hands to the view.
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

		// Default quality 30 maps to the middle option, sd, in setQuality and setQulity.
		mVideoQuality = 30;

	}

	private void setListener() {
		restart_view.setOnClickListener(this);
		mSurface.setOnClickListener(this);
		mSurface.setOnTouchListener(
				this);
		btn_audio.setOnClickListener(this);
		btn_talk.setOnClickListener(this);
		btn_control_quality.setOnClickListener(this);
		btn_flip.setOnClickListener(this);
		btn_snap.setOnClickListener(this);
		btn_recode.setOnClickListener(this);

		ly_video_quality.setOnClickListener(this);
		lv_up.setOnClickListener(this);
		lv_down.setOnClickListener(this);
		fluent.setOnClickListener(this);
		sd.setOnClickListener(this);
		hd.setOnClickListener(this);

	}

	/**
	 * Opens the decoder, loads the device, prepares 8 kHz mono 16-bit audio in both directions,
	 * watches the session, builds the Handler and the view, then starts the stream. The Handler
	 * must exist before VideoViewActivity is built, because it is passed in.
	 */
	private void init() {
		// decoded frames are delivered to onDecFrame, looked up by name
		decPort = TorraVia_JNI.JAL_StartPort(this, "onDecFrame", 0);
		gestureDetector = new GestureDetector(this, this);
		// The device must have been cached under "device_play" before this screen opens. Its
		// connection carries every request made here.
		device = (Device) Chuango.getInstance().getCache("device_play");
		connection = device.getConnection();
		/**
		 * 扬声器播放音频
		 */
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Speaker output for live audio. It is created stopped, and play() is called only when
		// startLiveAudio succeeds.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);

		/**
		 * 通话录制语音
		 */
		int bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Microphone input for talk-back. Recording starts only when startTalkBack succeeds, and
		// the reader loop in onSuccess drains it.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The listener is set only when a session exists. Without one, session errors are not
		// shown on this screen.
		session = Velravik.getSession();
		if (session != null) {
			session.setOnSessionErrorListener(sessionErrorListener = new OnSessionErrorStateListener() {

				@Override
				public void onSessionError(SessionErrorState state) {
					// The message resource is picked per error state. Expiry also starts a
					// re-login whose result handlers do nothing.
					int string = 0;
					if (state == SessionErrorState.forcedOff) {
						string = R.string.force_offline;
					} else if (state == SessionErrorState.expire) {
						string = R.string.force_offline_expire;
						session.userReLogin(0, null, null,
								new platformResultHandler() {

									@Override
									public void onSuccess(PlatformResult result) {

									}

									@Override
									public void onOtherFailure(
											PlatformResult result,
											HttpException e) {

									}

									@Override
									public void onCommandExecFailure(
											PlatformResult result, int code) {

									}
								});

					} else if (state == SessionErrorState.disconnect) {
						string = R.string.force_offline_off;
					}

					// No dialog once the activity is finishing, because the builder needs a live
					// window.
					if (!context.isFinishing()) {
						Dialog alertDialg = new AlertDialog.Builder(context)
								.setTitle(
										context.getResources().getString(
												R.string.alert))
								.setMessage(
										context.getResources().getString(string))
								.setPositiveButton(
										context.getResources().getString(
												R.string.ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming goes back to the login screen, finishes
												// the app's tracked activities and this one, and
												// then ends the process. Cancel only closes the
												// dialog.
												startActivity(new Intent(
														context,
														LoginActivity.class));
												Chuango
														.getInstance()
														.finishActivity();
												PlayVideoSoftDecodeActivity.this
														.finish();
												System.exit(0);
											}
										})
								.setNegativeButton(
										context.getResources().getString(
												R.string.cancel), null)
								.create();
						alertDialg.show();
					}

				}
			});
		}

		// A Handler created on the UI thread, so each case runs there no matter which thread
		// posted it. Codes 1 and 2 are posted by none of this class's own methods, and the handler
		// is given to the VideoViewActivity built below.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// First picture shown: the state becomes STARTED, the loading view hides and the
				// orientation sensor is armed. The frame position is refreshed now and again at
				// 128, 256, 512 and 1024 ms.
				case 1:
					videoView.refreshPosition();
					videoState = STATE_STARTED;
					loading_view.setVisibility(View.INVISIBLE);
					smanos_logo.setVisibility(View.VISIBLE);
					startSensor();
					updateSize(128);
					updateSize(128 * 2);
					updateSize(128 * 4);
					updateSize(128 * 8);
					break;
				case 2:// stop and reconnect the live video
					// The sensor is dropped and the screen forced to portrait so that the
					// reconnect starts from the normal layout, and any recording is closed before
					// its stream goes away.
					releaseSensor();
					ly_video_quality.setVisibility(View.INVISIBLE);
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoState = STATE_RECONNECT;
					if (isRecode) {
						TorraVia_JNI.JAL_StopRec(decPort);
						isRecode = false;
						handler.sendMessage(handler
								.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
					}
					ly_bottom_video.setVisibility(View.GONE);
					LogUtil.i("iii", "timeout---------stop-------");
					connection.stopLiveVideo(0,
							1, null);
					LogUtil.i("iii", "timeout---------destroy-------");
					connection.destroy(0, null);
					if (videoView != null) {
						videoView.stopCheckNoFrame();
					}
					// This pause runs on the UI thread between destroying the connection and
					// asking for a new stream.
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					// The stream restarts with the current mVideoQuality. Its outcome arrives
					// through onSuccess or onFailure like the first start.
					reconnectCount++;
					LogUtil.i("iii", "timeout---------startLiveRawVideo-----count-->" + reconnectCount);
					startLiveRawVideo();
					break;
				// arg1 carries a string resource id, so worker threads can show a toast through
				// the UI thread.
				case MSG_SHOW_TOAST:
					ToastUtil.showToast(msg.arg1);
					break;
				// Used by the recording blink thread to toggle the red dot without touching the
				// view off the UI thread.
				case BAR_WHICH_DO_WHAT:
					((View) msg.obj).setVisibility(msg.arg1);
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
				case pure_white_show:
					pure_white.setVisibility(View.VISIBLE);
					break;
				case pure_white_dismiss:
					pure_white.setVisibility(View.GONE);
					break;
				}
			}
		};
		// The view draws frames on mSurface. Gestures and resizing are forwarded to it throughout
		// this class.
		videoView = new VideoViewActivity(this, mSurface, handler);
		startLiveRawVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i("iii", "onConfigurationChanged");
		// Other orientations, such as undefined, leave the layout as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fullscreen hides the lv_up and lv_down bars and tells the view. The four updateSize calls
	 * then re-place the picture as the layout settles.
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
		// Read by onKeyDown to decide whether back leaves fullscreen or leaves the screen.
		isFullscreen = full;
		updateSize(128);
		updateSize(128 * 2);
		updateSize(128 * 4);
		updateSize(128 * 8);
	}

	public int getVideoQuality() {
		return mVideoQuality;
	}

	/**
	 * Refreshes the picture position once, time ms from now, on the UI thread. Each call uses its
	 * own Timer, which cancels itself after firing, so repeated calls do not share a thread.
	 */
	private void updateSize(int time) {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (videoView != null) {
							videoView.refreshPosition();
						}
					}

				});
				timer.cancel();
			}

		};
		// For example, time 512 gives a single refresh about half a second later, after which the
		// timer's thread ends.
		timer.schedule(task, time);
	}

	/**
	 * 打开视频
	 */
	private void startLiveRawVideo() {
		// Does nothing when the device has no connection. Otherwise it shows the loading text,
		// keeps the screen on while the stream runs and hides the restart button until the outcome
		// is known.
		if (connection != null) {
			LogUtil.i("iii", "\u59dd\uff45\u6e6a\u5be4\u8679\u73db\u6769\u70b4\u5e34....");
			loading_view.setVisibility(View.VISIBLE);
			loading_text.setText(getResources().getText(
					R.string.video_play_making_connection));
			mSurface.setKeepScreenOn(true);
			videoState = STATE_CONNECTTING;
			restart_view.setVisibility(View.INVISIBLE);
			// Sent as request 13 with this activity as the handler. Frames then arrive on
			// rawLiveVideoReceiver.
			connection.startLiveVideo(START_LIVE_VIDEO,
					1, mVideoQuality,
					rawLiveVideoReceiver, this);
		}
	}

	/**
	 * Raw video frames from the device, passed on to the decoder.
	 */
	private RawLiveVideoReceiver rawLiveVideoReceiver = new RawLiveVideoReceiver() {

		@Override
		public void onReceive(int type, long timestap, boolean keyFrame,
				byte[] datas) {
			// Runs on whatever thread the SDK delivers on. Each chunk is passed straight to the
			// decoder port.
			LogUtil.d(TAG,"raw video data:"+datas+",decPort:"+decPort+",isKeyFrame:"+keyFrame);
			if (datas != null) {
				// The key-frame flag is passed to the decoder as 1 or 0. A null payload is
				// dropped.
				if (keyFrame) {
					TorraVia_JNI.JAL_PutFramePort(decPort, type, timestap, 1,
							datas);
				} else {
					TorraVia_JNI.JAL_PutFramePort(decPort, type, timestap, 0,
							datas);
				}
			}
		}
		
	};

	/**
	 * Decoded frame callback, invoked by the decoder by name.
	 */
	public int onDecFrame(int iport, byte[] data, int size, int width, int height,
			long timestamp, int itype, int userdata) throws InterruptedException {
		LogUtil.d(TAG,"w="+width+", h="+height+", size="+size);
		// The decoder gives a width by height RGB buffer. size is only logged, and the fixed
		// return value 1 goes back to the native caller.
		videoView.showRGB(data, width, height);
		return 1;
	}

	/**
	 * Live audio: played back, and also fed to the decoder while recording.
	 */
	private LiveAudioReceiver receiver = new LiveAudioReceiver() {
		@Override
		public void onReceiveAudio(byte[] data) {
			// Chunks that arrive before play() or after release are skipped, and write errors are
			// swallowed so that one bad chunk does not stop the stream.
			if (audioTrack != null && data != null) {
				// While recording, the same audio also goes to the decoder port as type 3, so that
				// the recording gets sound.
				if (isRecode) {
					TorraVia_JNI.JAL_PutFramePort(decPort, 3, 1, 0, data);
				}
				try {
					audioTrack.write(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	public void onClick(View v) {
		
		// Every clickable view shares this switch. Surface taps also reach onTouch, which drives
		// the gesture callbacks.
		switch (v.getId()) {
		case R.id.surface:
			LogUtil.i("iii", "click---------------surface");
			// The control bar toggles only once the stream is up.
			if(videoState ==STATE_STARTED){
				ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE
						: View.VISIBLE);
			}
			break;
		case R.id.btn_recode:
			Recode();
			break;
		case R.id.btn_snap:
			Capture();
			break;
		case R.id.btn_talk:
			// Both audio buttons give feedback before their checks, and both act only after the
			// stream has started.
			mVibrabtor.vibrate(40);

			if (videoState != STATE_STARTED) {
				ToastUtil.showToast(R.string.video_play_video_none);
			} else {
				talkPress();
			}
			break;
		case R.id.btn_audio:
			mVibrabtor.vibrate(40);
			if (videoState != STATE_STARTED) {
				ToastUtil.showToast(R.string.video_play_video_none);
			} else {
				audioPress();
			}
			break;
		case R.id.btn_control_quality:

			// The quality panel does not open while recording. setQuality stores the current index
			// so that a refused change can be undone in onFailure.
			if (!isRecode) {
				if (ly_video_quality.isShown()) {
					videoMoveRight();
				} else {
					videoMoveLeft();
				}
				setQuality();
			}

			break;
		case R.id.fluent:
			// The choice takes effect at once in mVideoQuality and the highlight. onFailure can
			// still roll both back if the device refuses.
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
		// Retries the stream after a failure. onFailure made this button visible again.
		case R.id.restart_view:
			startLiveRawVideo();
			break;
		case R.id.btn_flip:
			flipDevice();
			break;
		// A tap on either bar closes an open quality panel.
		case R.id.lv_up:
		case R.id.lv_down:
			if(ly_video_quality.isShown()){
				videoMoveRight();				
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reverse of setQulity: 9 gives 0, 30 gives 1, 52 gives 2, and any other value gives -1. For
	 * example, with 52 in force the hd option is highlighted and qualityWhich becomes 2.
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
	 * Indexes outside 0 to 2 leave the quality unchanged, but the request below is still sent when
	 * the stream is live.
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
		// Before the stream starts, the value is only stored and is used by the next
		// startLiveRawVideo. While it runs, the device is asked on a worker thread.
		if (videoState == STATE_STARTED) {
			new Thread() {
				public void run() {
					if (connection != null) {

						connection.setVideoQuality(SET_VIDEO_QUALITY,
								1, mVideoQuality,
								PlayVideoSoftDecodeActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Toggles listening. For example, from IDLE a press sets STARTING and sends request 15,
	 * success makes it STARTED and starts the track, and failure sets OPEN_AUDIO_FAIL so that the
	 * next press starts again.
	 */
	private void audioPress() {
		LogUtil.i("iii", "audioPress---audioState-0->" + audioState);
		// Presses are ignored while a start or stop is pending.
		if (audioState == STATE_STARTING || audioState == STATE_STOPING) {

		} else {
			// Listening and talk-back exclude each other: any active or half-closed talk state
			// blocks listening and shows a toast.
			if (talkState == STATE_STARTED || talkState == STATE_STARTING
					|| talkState == STATE_STOPING
					|| (talkState == STATE_CLOSE_TALK_FAIL && connection != null)) {
				ToastUtil.showToast(R.string.video_play_close_talk);
			} else {
				btn_audio.setBackgroundResource(R.drawable.audio_process);
				// CLOSE_AUDIO_FAIL counts as still open, so a press retries the stop.
				switch (audioState) {
				case STATE_OPEN_AUDIO_FAIL:
				case STATE_IDLE:
					if (connection != null) {
						audioState = STATE_STARTING;
						LogUtil.i("iii", "\u5bee\ufffd\u60ce\u95ca\u62bd\ue576");
						connection.startLiveAudio(START_LIVE_AUDIO,
								1, receiver, this);
					}
					break;
				case STATE_STARTED:
				case STATE_CLOSE_AUDIO_FAIL:
					if (connection != null) {
						audioState = STATE_STOPING;
						if (audioTrack != null) {
							audioTrack.stop();
						}
						LogUtil.i("iii", "\u934f\u62bd\u68f4\u95ca\u62bd\ue576");
						connection.stopLiveAudio(STOP_LIVE_AUDIO,
								1, this);
					}
					break;
				}
			}
		}
	}

	/**
	 * Mirrors audioPress for talk-back, with request ids 17 and 19. The microphone itself starts
	 * only in onSuccess.
	 */
	private void talkPress() {
		LogUtil.i("iii", "talkPress---talkState-0->" + talkState);
		if (talkState == STATE_STARTING || talkState == STATE_STOPING) {

		} else {
			if (audioState == STATE_STARTED || audioState == STATE_STARTING
					|| audioState == STATE_STOPING
					|| (audioState == STATE_CLOSE_AUDIO_FAIL && connection != null)) {
				ToastUtil.showToast(R.string.video_play_close_audio);
			} else {
				btn_talk.setBackgroundResource(R.drawable.talk_process);
				// OPEN_TALK_FAIL retries the start, and CLOSE_TALK_FAIL retries the stop.
				switch (talkState) {
				case STATE_OPEN_TALK_FAIL:
				case STATE_IDLE:
					if (connection != null) {
						talkState = STATE_STARTING;
						LogUtil.i("iii", "\u5bee\ufffd\u60ce\u7035\u7845\ue189");
						connection.startTalkBack(START_LIVE_TALK,
								1, this);
					}
					break;
				case STATE_STARTED:
				case STATE_CLOSE_TALK_FAIL:
					if (connection != null) {
						talkState = STATE_STOPING;
						if (audioRecord != null) {
							audioRecord.stop();
						}
						if (connection != null) {
							LogUtil.i("iii", "\u934f\u62bd\u68f4\u7035\u7845\ue189");
							connection.stopTalkBack(STOP_LIVE_TALK,
									1, this);
						}
					}
					break;
				}
			}
		}

	}

	/**
	 * Sends the opposite of the camera's current orientation, horizontal with vertical and upright
	 * with turn180, and stores it only when the device confirms.
	 */
	private void flipDevice() {

		Orientation toOri = null;
		// A visible progress bar means a flip is still pending, so further presses are ignored.
		if (pro_play.isShown()) {

		} else {

			if (oritation == null) {
				ToastUtil.showToast(R.string.operate_failed);
			} else {
				// Each test compares the stored orientation, not toOri, so a later test cannot
				// undo an earlier match.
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
				// With the stream not started, nothing is sent and no feedback is shown.
				if (videoState == STATE_STARTED) {

					pro_play.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {

							if (connection != null) {
								connection.setOrientation(0,
										1, resultOri,
										new DeviceResultHandler() {
											public void onFailure(
													DeviceResult result, int code) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														pro_play
																.setVisibility(View.INVISIBLE);
													}
												});
												ToastUtil
														.showToast(R.string.operate_failed);
											}

											public void onSuccess(
													DeviceResult result) {
												// Runs on the SDK's callback thread, so only the
												// stored orientation changes here. The progress bar
												// is hidden through runOnUiThread.
												oritation = resultOri;
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														pro_play
																.setVisibility(View.INVISIBLE);
													}
												});

											}
										});
							}
						}
					}.start();
				}
			}

		}

	}

	/**
	 * Takes the current frame off the UI thread, plays the shutter sound, saves the image for this
	 * device, and flashes the white overlay through the Handler.
	 */
	private void Capture() {

		new Thread() {
			public void run() {
				// A null bitmap, such as before any frame was drawn, ends in a failure toast.
				Bitmap bit = videoView.getBitmap();
				if (bit != null) {
					// mediaPlayer is null when the sound failed to load, and the snapshot then
					// goes ahead silently.
					if (mediaPlayer != null) {
						mediaPlayer.start(); // 播放快门声音
					}
					FileUtils.saveSnapDir(bit, device);
					// The overlay is shown and the dismiss is queued right after it. The 600 ms
					// fade set on it controls how the flash disappears.
					handler.sendMessage(handler.obtainMessage(pure_white_show));
					Animation pure_white_anim = new AlphaAnimation(1, 0);
					pure_white_anim.setDuration(600);
					pure_white.setAnimation(pure_white_anim);
					handler.sendMessage(handler
							.obtainMessage(pure_white_dismiss));

				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
							R.string.operate_failed, 0));
				}
			};
		}.start();
	}

	/**
	 * Toggles recording on a worker thread, and uses isRecode as the switch that the blink thread
	 * and the stop paths also check.
	 */
	private void Recode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!isRecode) {
					// saveRecodeDir is given the current frame and returns the path passed to the
					// native recorder.
					String path = FileUtils.saveRecodeDir(videoView.getBitmap(), device);

					// Only 0 counts as success. Any other value leaves isRecode false and shows a
					// failure toast.
					int flag = TorraVia_JNI.JAL_StartRec(decPort, path);
		                if(flag !=0){
		                	handler.sendMessage(handler
									.obtainMessage(MSG_SHOW_TOAST,
											R.string.operate_failed, 0));
		                }else{
		                	isRecode = true;
							handler.sendMessage(handler
									.obtainMessage(START_VIDEO_TEXT_VISIBLE));
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Blinks the red dot every 800 ms until isRecode is cleared by
									// this method, onPause, onKeyDown or the reconnect in message
									// 2.
									while (isRecode) {
										try {
											if (iv_video_dot.isShown()) {
												handler.sendMessage(handler
														.obtainMessage(BAR_WHICH_DO_WHAT, View.INVISIBLE, 0,
																iv_video_dot));
											} else {
												handler.sendMessage(handler
														.obtainMessage(BAR_WHICH_DO_WHAT,
																View.VISIBLE, 0, iv_video_dot));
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
					// Clearing the flag first stops the blink loop at its next check, before the
					// native recorder is closed.
					isRecode = false;
					TorraVia_JNI.JAL_StopRec(decPort);
					handler.sendMessage(handler
							.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
					
				}

			}
		}).start();
	}

	@Override
	public void onSuccess(DeviceResult result) {
		// Results are told apart by request id and command. STOP_LIVE_AUDIO and SET_VIDEO_QUALITY
		// are matched by id alone, the orientation by its command alone. A successful startLiveVideo only means connected; videoState
		// becomes STATE_STARTED later, through handler message 1.
		if (result.getRequestId() == START_LIVE_VIDEO
				&& result.getRequestCommand() == DeviceCmd.startLiveVideo) {
			LogUtil.i("iii", "\u7459\u55db\ue576\u5be4\u8679\u73db\u6769\u70b4\u5e34\u93b4\u612c\u59db");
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
			connection.getOrientation(0, 1, this);
		}
		else if (result.getRequestCommand() == DeviceCmd.getOrientation) {
			oritation = ((GetOrientaionResult) result).getOrientation();
		}
		else if (result.getRequestId() == START_LIVE_AUDIO
				&& result.getRequestCommand() == DeviceCmd.startLiveAudio) {
			// Views are null-checked because results can arrive while the activity is being torn
			// down.
			if (btn_audio != null) {
				btn_audio.setBackgroundResource(R.drawable.audio_on);
			}
			// 开始打开声音
			if (audioTrack != null) {
				audioTrack.play();
			}

			audioState = STATE_STARTED;
			LogUtil.i("iii", "\u5bee\ufffd\u60ce\u95ca\u62bd\ue576\u93b4\u612c\u59db");

		} else if (result.getRequestId() == STOP_LIVE_AUDIO) {
			audioState = STATE_IDLE;
			if (btn_audio != null) {
				btn_audio.setBackgroundResource(R.drawable.audio_off);
			}
			LogUtil.i("iii", "\u934f\u62bd\u68f4\u95ca\u62bd\ue576\u93b4\u612c\u59db");
		} else if (result.getRequestId() == START_LIVE_TALK
				&& result.getRequestCommand() == DeviceCmd.startTalkBack) {
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_on);
			}
			// The state is set before the reader starts, because the loop below runs only while it
			// stays STARTED.
			talkState = STATE_STARTED;
			if (audioRecord != null) {
				LogUtil.i("iii", "\u5bee\ufffd\u60ce\u8930\u66e2\u7176");
				audioRecord.startRecording();
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (talkState == STATE_STARTED) {
							// Each 640-byte read holds 320 16-bit samples, which is 40 ms of 8 kHz
							// mono speech, sent as one talk-back packet.
							byte[] audioBuf = new byte[640];
							audioRecord.read(audioBuf, 0, audioBuf.length);
							connection.sendTalkBackData(1,
									audioBuf);
						}
					}
				}).start();
			}
			LogUtil.i("iii", "\u5bee\ufffd\u60ce\u7035\u7845\ue189\u93b4\u612c\u59db");
		} else if (result.getRequestId() == STOP_LIVE_TALK
				&& result.getRequestCommand() == DeviceCmd.stopTalkBack) {
			talkState = STATE_IDLE;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_off);
			}
			LogUtil.i("iii", "\u934f\u62bd\u68f4\u7035\u7845\ue189\u93b4\u612c\u59db");
		} else if (result.getRequestId() == SET_VIDEO_QUALITY) {
			updateSize(128);
			updateSize(128 * 2);
			updateSize(128 * 4);
			updateSize(128 * 8);

		}
	}

	public void onFailure(DeviceResult result, int code) {
		// Failure routing mirrors onSuccess. For the stream it clears the loading UI, names the
		// reason, destroys the connection and offers the restart button.
		if (result.getRequestId() == START_LIVE_VIDEO
				&& result.getRequestCommand() == DeviceCmd.startLiveVideo) {

			LogUtil.i("iii", "START_LIVE_VIDEO\u7459\u55db\ue576\u5be4\u8679\u73db\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6");
			if (loading_view != null) {
				loading_view.setVisibility(View.INVISIBLE);
			}
			if (ly_bottom_video != null) {
				ly_bottom_video.setVisibility(View.INVISIBLE);
			}
			videoState = STATE_FAIL;
			// Codes -1, -3, 1003 and 1004 each select their own message, and every other code
			// shares the connect-timeout message.
			switch (code) {
			case -1:
				ToastUtil.showToast(R.string.video_play_order_timeout);
				break;
			case -3:
				ToastUtil.showToast(R.string.video_play_connect_timeout);
				break;
			case 1003:
				ToastUtil.showToast(R.string.video_play_device_unshare);
				break;
			case 1004:
				ToastUtil.showToast(R.string.main_video_device_offline);
				break;
			default:
				ToastUtil.showToast(R.string.video_play_connect_timeout);
				break;

			}
			// The connection is destroyed here, and restart_view later calls startLiveVideo on the
			// same connection object.
			connection.destroy(0, null);
			if (restart_view != null) {
				restart_view.setVisibility(View.VISIBLE);
			}
			if (videoView != null) {
				videoView.stopCheckNoFrame();
				// The bars stay black when a frame is already on screen, and go back to the list
				// background when nothing was ever drawn.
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
				&& result.getRequestCommand() == DeviceCmd.startLiveAudio) {

			if (btn_audio != null) {
				btn_audio.setBackgroundResource(R.drawable.audio_off);
			}

			audioState = STATE_OPEN_AUDIO_FAIL;
			LogUtil.i("iii", "\u5bee\ufffd\u60ce\u95ca\u62bd\ue576\u6fb6\u8fab\u89e6");

		} else if (result.getRequestId() == STOP_LIVE_AUDIO) {
			// A failed stop leaves audio counted as open with the on icon, so the next press, or
			// stopAudioAndTalk, tries to stop again.
			audioState = STATE_CLOSE_AUDIO_FAIL;

			if (btn_audio != null) {
				btn_audio.setBackgroundResource(R.drawable.audio_on);
			}
			LogUtil.i("iii", "\u934f\u62bd\u68f4\u95ca\u62bd\ue576\u6fb6\u8fab\u89e6:" + code);
		} else if (result.getRequestId() == START_LIVE_TALK
				&& result.getRequestCommand() == DeviceCmd.startTalkBack) {
			talkState = STATE_OPEN_TALK_FAIL;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_off);
			}
			LogUtil.i("iii", "\u5bee\ufffd\u60ce\u7035\u7845\ue189\u6fb6\u8fab\u89e6:" + code);
		} else if (result.getRequestId() == STOP_LIVE_TALK
				&& result.getRequestCommand() == DeviceCmd.stopTalkBack) {
			// Same rule for talk-back: the talk-back counts as still open, and the next press
			// retries the stop.
			talkState = STATE_CLOSE_TALK_FAIL;
			if (btn_talk != null) {
				btn_talk.setBackgroundResource(R.drawable.talk_on);
			}
			LogUtil.i("iii", "\u934f\u62bd\u68f4\u7035\u7845\ue189\u6fb6\u8fab\u89e6:" + code);
		} else if (result.getRequestId() == SET_VIDEO_QUALITY) {
			// Rolls back to the quality saved when the panel opened. For example, going from 30 to
			// 52 and being refused gives qualityWhich 1, so mVideoQuality returns to 30 and sd is
			// highlighted again. With -1 the chosen value stays.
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

			default:
				break;
			}
			updateSize(128);
			updateSize(128 * 2);
			updateSize(128 * 4);
			updateSize(128 * 8);
			LogUtil.i("iii", "\u7459\u55db\ue576\u7490\u3129\u567a\u7481\u5267\u7586failllllllllllllllllllllllllllllll");
		}
	}

	/**
	 * Arms a one-shot accelerometer watch that lets the screen follow the sensor once the phone is
	 * turned sideways. Called when the first frame shows and again after leaving fullscreen.
	 */
	public void startSensor() {
		// Dropping any earlier listener first keeps a single registration.
		releaseSensor();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {

					// Values are in m/s². The threshold 3 makes a phone held sideways, about (9.8,
					// 0.2, 0), pass, and one held upright, about (0.2, 9.8, 0), fail.
					float[] values = event.values;
					final float FILTERING_VALUE = 3;
					float vx = Math.abs(values[0]);
					float vy = Math.abs(values[1]);
					float vz = Math.abs(values[2]);
					// device held sideways: let the sensor rotate the screen
					if (vx > FILTERING_VALUE && vy < FILTERING_VALUE) {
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
		sensorManager.registerListener(sensorEventListener, gyroSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * A no-op unless all three are set. Clearing them lets startSensor and repeated calls run
	 * safely.
	 */
	public void releaseSensor() {
		if (sensorEventListener == null || sensorManager == null
				|| gyroSensor == null) {
			return;
		} else {
			sensorManager.unregisterListener(sensorEventListener, gyroSensor);
			sensorManager = null;
			sensorEventListener = null;
			gyroSensor = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the surface goes to the GestureDetector, which calls the On* methods
		// below.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Clears the flag set by a double tap or a handled drag.
	 */
	public void releaseDoubleCLick() {
		isDoubleClick = false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Two downs less than 250 ms apart count as a double tap. For example, downs at 1000 and
		// 1200 ms give a double tap, and a third at 1300 is single because lastClickScreen was
		// reset to 0.
		if (videoState == STATE_STARTED) {
			if (System.currentTimeMillis() - lastClickScreen < 250) {
				LogUtil.i("iii", "onDoubleClick");
				isDoubleClick = true;
				ly_bottom_video.setVisibility(View.INVISIBLE);
				lastClickScreen = 0;
				videoView.onDoubleClick(event);
			} else {
				LogUtil.i("iii", "onDown");
				videoView.onClick(event);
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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Any scroll hides the control bar. isDoubleClick is set only when the view accepts the
		// drag.
		ly_bottom_video.setVisibility(View.INVISIBLE);
		boolean result = false;
		if (videoState == STATE_STARTED) {
			if (videoView.onDrag(e2)) {
				isDoubleClick = true;
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtil.i("iii", "onSingleTapUp");
		// A tap closes an open quality panel first. Otherwise it toggles the bar once the stream
		// has started.
		if (ly_video_quality.isShown()) {
			videoMoveRight();
		}else{
			if(videoState ==STATE_STARTED){
				ly_bottom_video.setVisibility(ly_bottom_video.isShown() ? View.GONE
						: View.VISIBLE);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinished = false;
		// Back is always consumed here: the method returns true for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In fullscreen, back only returns to portrait. The sensor is re-armed after 2 s so it
			// does not turn the screen straight back.
			if(isFullscreen){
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
			}else{
				
				// The last frame is saved for the device before closing, but only if the stream
				// had started.
				if(videoState == STATE_STARTED){
					if(videoView.getBitmap().getWidth() > 0){
						FileUtils.saveImage(
								device, videoView.getBitmap());
					}					
				}
				// CLOSE_ACTIVITY marks the exit as in progress, and the decoder stream is stopped
				// before the slower work below.
				videoState = STATE_CLOSE_ACTIVITY;
				TorraVia_JNI.JAL_StopStream(decPort);
				// Recording, audio, talk and the live stream are stopped off the UI thread. The
				// audio objects are released and the activity finished only after that, back on
				// the UI thread.
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						if (isRecode) {
							isRecode = false;
							TorraVia_JNI.JAL_StopRec(decPort);
							handler.sendMessage(handler
									.obtainMessage(START_VIDEO_TEXT_INVISIBLE));
						}
						
						stopAudioAndTalk();
						
						boolean isSuccess = connection.stopLiveVideo(0,
								1, null);
						boolean isDestroy = connection.destroy(0, null);
						LogUtil.i("iii", "stop-----stop-----backkkkkkkkkkkkkkkkkkkkkkkdd----->"+isSuccess);
						LogUtil.i("iii", "destroy-----destroy------backkkkkkkkkkkkkkkkkkkkkdd--->"+isDestroy);
						videoState = STATE_IDLE;
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// The track's stop is guarded because it may already be stopped or
						// uninitialised. Both audio states go back to IDLE.
						if (videoView != null) {
							videoView.stopCheckNoFrame();
						}
						if (audioRecord != null) {
							audioRecord.stop();
							audioRecord.release();
							talkState = STATE_IDLE;
						}
						if (audioTrack != null) {
							try{
							audioTrack.stop();
							}catch(Exception e){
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
						PlayVideoSoftDecodeActivity.this.finish();
					}
				}.execute();
			}
			// isFinished starts false, so this sets it to true and the back key is marked handled.
			isFinished = !isFinished;
		} else {
			isFinished = super.onKeyDown(keyCode, event);
		}
		return isFinished;
	}

	/**
	 * Closes only what is open or failed to close, each on this new thread. Its results then
	 * arrive in onSuccess and onFailure like a button press.
	 */
	private void stopAudioAndTalk() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Local capture stops before the stop request, so the reader loop exits as soon as
				// talkState leaves STARTED.
				if (talkState == STATE_STARTED || (talkState == STATE_CLOSE_TALK_FAIL
						&& connection != null)) {
					talkState = STATE_STOPING;
					if (audioRecord != null) {
						audioRecord.stop();
					}
					if (connection != null) {
						connection.stopTalkBack(STOP_LIVE_TALK,
								1,
								PlayVideoSoftDecodeActivity.this);
					}
				}

				// The track is stopped first, so no more audio plays while stopLiveAudio is
				// pending.
				if (audioState == STATE_STARTED || (audioState == STATE_CLOSE_AUDIO_FAIL
						&& connection != null)) {
					audioState = STATE_STOPING;
					if (audioTrack != null) {
						audioTrack.stop();
					}
					connection.stopLiveAudio(STOP_LIVE_AUDIO,
							1,
							PlayVideoSoftDecodeActivity.this);
				}

			}
		}).start();

	}

	/**
	 * Loads the camera shutter sound from raw resources into a prepared MediaPlayer that Capture
	 * replays.
	 */
	private void initSnapSound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor file = getResources()
					.openRawResourceFd(R.raw.camera);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A load failure leaves no player, and Capture then skips the sound.
				mediaPlayer = null;
			}
		}
	}
	/**
	 * Slides the quality panel in from 300 px to the right over 600 ms and makes it visible.
	 */
	private void videoMoveLeft() {
		Animation btn_move_left = new TranslateAnimation(300, 0, 0, 0);
		btn_move_left.setDuration(600);
		ly_video_quality.setAnimation(btn_move_left);
		btn_move_left.startNow();
		ly_video_quality.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the quality panel 300 px to the right over 600 ms and marks it GONE, so isShown() is
	 * false for later taps.
	 */
	private void videoMoveRight() {
		Animation btn_move_right = new TranslateAnimation(0, 300, 0, 0);
		btn_move_right.setDuration(600);
		ly_video_quality.setAnimation(btn_move_right);
		btn_move_right.startNow();
		ly_video_quality.setVisibility(View.GONE);
	}
}
