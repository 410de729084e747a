/*
 * Full-screen player for one recording: the intent's data Uri, or else a file path in the
 * "recode_path" extra; with neither, the screen closes at once. A VideoView with a MediaController
 * plays it from the start and the screen closes on completion. onPause saves the position and
 * onResume seeks back to it, and onDestroy stops playback.
 */
package com.aldaRel.ipc.recodePlay;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldaRel.ipc.BaseActivity;

import java.io.File;

/**
 * Plays one recording: the data Uri of the intent, or else the file named by the "recode_path"
 * extra. The screen closes when playback ends; after an error, once the player's notice is
 * dismissed.
 */
public class MovieActivity extends BaseActivity {

	private VideoView videoView;
	/**
	 * -1 means no position is saved, so onResume does nothing on the first start.
	 */
	private int positionWhenPaused = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An explicit data Uri takes precedence over the path extra.
		Uri uri = getIntent().getData();
		if (uri == null) {
			String path = getIntent().getStringExtra("recode_path");
			if (path != null) {
				uri = Uri.fromFile(new File(path));
			}
		}
		if (uri == null) {
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		MediaController mediaController = new MediaController(this);
		// The controls are positioned against the video view.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		// Asked to start at once; playback begins once the player has prepared the source.
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			// Saved before pausing, so onResume continues from the same point.
			positionWhenPaused = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null && positionWhenPaused >= 0) {
			videoView.seekTo(positionWhenPaused);
			videoView.start();
			// Cleared so a later resume without a new pause does not seek again.
			positionWhenPaused = -1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			// videoView is null when onCreate finished early without content.
			videoView.stopPlayback();
		}
	}
}
