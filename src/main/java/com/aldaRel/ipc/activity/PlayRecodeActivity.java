/*
 * Plays one recorded video file, whose path comes in the recode_path extra, in a VideoView driven
 * by a MediaController. init wires the controls and loads the file. It seeks 100 ms in and pauses
 * so a frame shows without playback starting. It also registers an accelerometer listener that
 * hands screen orientation to the sensor once the device is held sideways. onPause saves the
 * position and stops playback, and onResume seeks back to it. Configuration changes turn
 * full-screen mode on for landscape and off for portrait.
 */
package com.aldaRel.ipc.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;

public class PlayRecodeActivity extends BaseActivity implements View.OnClickListener{
	private VideoView videoView;
	private String videoPath;
	private View top_bar;
	private View video_down;
	private View video_layout;
	
	private Button btn_pause;
	
	/**
	 * -1 means no position is saved; onPause stores milliseconds here and onResume consumes and
	 * resets it.
	 */
	private int mPositionWhenPaused = -1;
	private SensorManager sensorManager;
	private SensorEventListener sensorEventListener;
	/**
	 * Holds the default accelerometer from startSensor, and is null after releaseSensor.
	 */
	private Sensor gyroSensor;
	private MediaController mediaController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_recode);
		
		init();
	}
	private void init(){
		videoView = (VideoView) findViewById(R.id.videoView);
		top_bar = findViewById(R.id.video_up);
		video_down = findViewById(R.id.video_down);
		video_layout = findViewById(R.id.video_layout);
		btn_pause = (Button) findViewById(R.id.btn_pause);
		videoPath = getIntent().getStringExtra("recode_path");
		
		mediaController= new MediaController(this);
		
		top_bar.setOnClickListener(this);
		video_down.setOnClickListener(this);
		videoView.setOnClickListener(this);
		btn_pause.setOnClickListener(this);
		video_layout.setOnClickListener(this);
		
		videoView.setVideoPath(videoPath);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// show(0) keeps the controller up with no timeout, so the user can replay after
				// the end.
				mediaController.show(0);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean handler = false;
				// Only this what/extra pair is handled, by stopping and closing the screen;
				// returning false for any other error leaves it to the VideoView's default
				// handling.
				if(what == 1 && extra == -1008){
					if(videoView.isPlaying()){
						videoView.stopPlayback();
					}
					finish();
					handler = true;
				}
				return handler;
			}
		});
		// Seeking 100 ms in and then pausing shows a frame without playing; btn_pause is what
		// starts playback.
		videoView.requestFocus();
		videoView.seekTo(100);
		videoView.pause();
		
		startSensor();
		mediaController.show(0);
	}
	
	@Override 
	protected void onStop(){
		super.onStop();
		videoView.pause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_up:
		case R.id.video_down:
			// Toggles the controller; show(0) keeps it up until it is hidden again.
			if(mediaController.isShown())mediaController.hide();
			else mediaController.show(0);
			break;
		case R.id.video_layout:
		case R.id.videoView:
			// While playing, the start button is hidden; if it is still shown because nothing is
			// playing, the controller is hidden instead.
			if(videoView.isPlaying()){
				btn_pause.setVisibility(View.INVISIBLE);
			}
			if(btn_pause.isShown()){
				mediaController.hide();
			}
			break;
		case R.id.btn_pause:
			// Starts playback and clears both the start button and the controller from view.
			videoView.start();
			btn_pause.setVisibility(View.INVISIBLE);
			if(mediaController.isShown())mediaController.hide();
			break;
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait restores the window and both bars; landscape hides them in full screen; any
		// other orientation changes nothing.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			setFullScreen(false);
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setFullScreen(true);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	public void setFullScreen(boolean isFullscreen){
		Window window = getWindow();
		if(isFullscreen){
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			top_bar.setVisibility(View.GONE);
			video_down.setVisibility(View.GONE);
		}else{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			top_bar.setVisibility(View.VISIBLE);
			video_down.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume(){
		// Seeks back to the position saved in onPause and clears it, so a later resume does not
		// repeat the seek.
		if(mPositionWhenPaused >= 0){
			videoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The position is read before stopPlayback.
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.stopPlayback();
		super.onPause();
	}
	
	public void startSensor() {
		// Drops any listener that is already registered, so only one is active.
		releaseSensor();
		sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		gyroSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener= new SensorEventListener(){

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
			        return;
			    float[] values = event.values;
			    // Absolute values make either sideways direction count; for example, readings
			    // (-9.5, 1.0, 0.5) give ax 9.5 and ay 1.0, which pass the test below.
			    float ax = Math.abs(values[0]);
			    float ay = Math.abs(values[1]);
			    float az = Math.abs(values[2]);
			    
			    // device tilted sideways: hand orientation over to the sensor
			    if(ax > 3f && ay <3f){
			    	// The listener is released on the first match, so the switch to sensor-driven
			    	// orientation happens once.
			    	releaseSensor();
			    	context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			    }
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		sensorManager.registerListener(sensorEventListener,gyroSensor,SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void releaseSensor() {
		// Does nothing unless all three are set, so repeated calls have no effect; afterwards all
		// three are null.
		if (null != sensorEventListener && null != sensorManager && null != gyroSensor) {
			sensorManager.unregisterListener(sensorEventListener, gyroSensor);
			sensorManager = null;
			sensorEventListener= null;
			gyroSensor = null;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Covers the case where no sideways reading ever released the listener.
		releaseSensor();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
