/*
 * Shows the back camera's preview on a full-screen SurfaceView and reads a QR code from the
 * preview frames. The camera opens only when the activity is resumed and the surface exists, and
 * it closes when either one goes. Each preview frame is handed to a single background thread, one
 * frame at a time, where ZXing's QRCodeReader looks for a code. The first text found is passed
 * back to the main thread, which stores it as the result and closes the screen. If no camera can
 * be opened, a toast is shown and the screen closes.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code with the back camera. The first code read is returned with result code 0x0B01
 * and its text in the String extra "qrcode". Back returns RESULT_CANCELED.
 */
public class QRCodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Result code set together with the "qrcode" extra when a code is read.
	 */
	public static final int RESULT_QRCODE = 0x0B01;

	private SurfaceView surfaceView;
	/**
	 * hasSurface and resumed together gate openCamera: whichever of onResume or surfaceCreated
	 * comes second opens the camera, because the preview needs both a resumed screen and a
	 * surface.
	 */
	private boolean hasSurface;
	private boolean resumed;
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Set once in returnCode; from then on no frame is decoded and openCamera never reopens the
	 * camera.
	 */
	private boolean done;
	/**
	 * True while one frame is queued or being decoded, so later frames are dropped rather than
	 * piling up; volatile because the decode thread clears it.
	 */
	private volatile boolean decoding;
	private ExecutorService decodeExecutor;
	/**
	 * One reader is shared by every decodeFrame call, so decodeFrame locks it for each decode.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// A single thread, so frames are decoded strictly one after another.
		decodeExecutor = Executors.newSingleThreadExecutor();

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	public void onPause() {
		// Cleared before closing, so a surfaceCreated arriving while paused does not reopen the
		// camera.
		resumed = false;
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (decodeExecutor != null) {
			// Interrupts a running decode and drops any queued frame; a late hit can still post
			// returnCode, which is ignored once done is set or the activity is gone.
			decodeExecutor.shutdownNow();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (resumed) {
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera(SurfaceHolder holder) {
		// Already open, or a code was already returned: nothing to do.
		if (camera != null || done) {
			return;
		}
		try {
			int cameraId = findBackCamera();
			if (cameraId < 0) {
				// Thrown into the catch below, which shows the toast and finishes the screen.
				throw new RuntimeException("no camera");
			}
			camera = Camera.open(cameraId);
			if (camera == null) {
				throw new RuntimeException("camera " + cameraId + " not opened");
			}
			camera.setDisplayOrientation(getDisplayOrientation(cameraId));
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// Some devices refuse the focus mode; the camera then keeps its defaults and scanning
			// goes on.
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				LogUtil.d(TAG, "camera parameters refused: " + e);
			}
			// Read back from the camera rather than assumed, because frames arrive in this size
			// and decodeFrame needs it to find the luminance plane.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.d(TAG, "camera not available: " + e);
			// Releases a camera opened before the failure, so another app or a later open can get
			// it.
			closeCamera();
			ToastUtil.showToast(R.string.operate_failed);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a camera that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private int findBackCamera() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// With no back-facing camera the first camera is used; with no camera at all, -1 makes
		// openCamera fail.
		return count > 0 ? 0 : -1;
	}

	private int getDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		// Example: sensor orientation 90 with display rotation 0 gives (90 - 0 + 360) % 360 = 90;
		// the +360 keeps the result non-negative, e.g. orientation 0 at rotation 270 gives 90.
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Frames arriving while a decode is running are skipped, not queued.
		if (done || decoding || data == null) {
			return;
		}
		decoding = true;
		// The size is copied now, so the frame is decoded with the size it was captured at even if
		// the camera is reopened meanwhile.
		final int width = previewWidth;
		final int height = previewHeight;
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					decodeFrame(data, width, height);
				} finally {
					// Cleared in finally, so a decode that throws does not stop all later frames.
					decoding = false;
				}
			}
		});
	}

	/**
	 * Looks for a QR code in one NV21 (or other Y-first) frame of width x height. On a hit the
	 * screen returns the text and closes; the text is returned, or null when there is none.
	 * Any thread.
	 */
	public String decodeFrame(byte[] data, int width, int height) {
		// The luminance plane alone takes width x height bytes, e.g. 640 x 480 needs at least
		// 307200; a shorter buffer or a non-positive size yields null.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		String text = null;
		// The crop covers the whole frame and the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		synchronized (reader) {
			try {
				Result result = reader.decode(bitmap, hints);
				text = result.getText();
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Reset after every attempt, hit or miss, so the next frame starts from a clean
				// reader.
				reader.reset();
			}
		}
		if (text != null) {
			final String qrcode = text;
			// returnCode touches the camera and finishes the activity, so it must run on the main
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					returnCode(qrcode);
				}
			});
		}
		return text;
	}

	private void returnCode(String qrcode) {
		// Several frames may each find a code before the screen closes; only the first one is
		// returned.
		if (done) {
			return;
		}
		done = true;
		closeCamera();
		Intent data = new Intent();
		data.putExtra("qrcode", qrcode);
		setResult(RESULT_QRCODE, data);
		finish();
	}
}
