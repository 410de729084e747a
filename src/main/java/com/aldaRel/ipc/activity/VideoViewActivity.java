/*
 * Draws raw RGB_565 video frames onto a SurfaceView and handles zoom and pan on them. showRGB
 * stores each frame in a byte buffer and bitmap, and drawBitmap repaints them. sourceRect picks
 * the part of the picture that is drawn and targetRect the area of the surface it fills. The
 * surface callbacks and refreshPosition/refreshScreen set these two rectangles, and the
 * double-click, click and drag handlers move sourceRect. Two timers started by startCheckNoFrame
 * report to the given Handler: message 1 once a frame has been shown, message 2 when no frame has
 * been drawn for over 20 seconds.
 */
package com.aldaRel.ipc.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldaRel.ipc.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewActivity implements SurfaceHolder.Callback{

	private final String TAG = VideoViewActivity.class.getSimpleName();

	private QualitySource context;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;

	private boolean isFull;

	/**
	 * Area of the surface the picture is drawn into; only refreshScreen sets it, and its left and
	 * top start at 0.
	 */
	private Rect targetRect = new Rect();
	private int picWidth;
	private int picHeight;
	private int surfaceWidth;
	private int surfaceHeight;


	private Bitmap bitmap;
	private ByteBuffer byteBuffer;

	private boolean isZoomIn;
	private boolean alreadyShow;

	private Timer checkFrame;
	private TimerTask checkFrameTask;
	private Timer checkTimer;
	private TimerTask checkTask;
	private boolean bitmap_timeout;

	/**
	 * Step of the double-click cycle rather than a zoom factor: 0 for the full view, 0.6 and 2 for
	 * the two zoomed steps.
	 */
	private float zoom;
	/**
	 * Part of the picture that is drawn; while it is null, drawBitmap draws the whole bitmap.
	 */
	private Rect sourceRect;
	private PointF lastDownPoint;
	private Handler mHandler;
	/**
	 * Time of the last frame actually drawn; 0 means none since start or since the last stall
	 * report, which keeps the stall check quiet.
	 */
	private long startMs = 0;
	private long timeout = -1;
	/**
	 * Periods in milliseconds of the stall check and of the first-frame check.
	 */
	private int checkTime = 500;
	private int checkFrameTime = 200;

	/**
	 * the screen showing the video, which knows the current video quality
	 */
	public interface QualitySource {
		int getVideoQuality();
	}

	public VideoViewActivity(QualitySource context, SurfaceView surfaceView,Handler handler) {
		this.surfaceView = surfaceView;
		this.context = context;
		this.holder = surfaceView.getHolder();
		this.mHandler = handler;
		// Registering here is what delivers the surface size through surfaceChanged.
		holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		refreshPosition();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		refreshPosition();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bitmap_timeout = false;
	}

	/**
	 * get the current bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * set whether to show full screen
	 */
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	/**
	 * whether the picture is missing or has timed out
	 */
	public boolean hasBitmap(){
		// True after a frame with a zero or negative size or after the stall timer fires; a good
		// frame or a destroyed surface clears it.
		return bitmap_timeout;
	}

	/**
	 * show the Video from server
	 */
	public synchronized void showRGB(byte[] b, int picWidth, int picHeight) {
		if(picWidth>0 && picHeight > 0){
			this.picWidth = picWidth;
			this.picHeight = picHeight;
			// RGB_565 takes two bytes per pixel, so b must hold at least picWidth*picHeight*2
			// bytes (614400 for 640x480) for copyPixelsFromBuffer to fill the bitmap.
			byteBuffer = ByteBuffer.wrap(b);
			bitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.RGB_565);
			alreadyShow = true;
			drawBitmap();
			bitmap_timeout = false;
		}else{
			bitmap_timeout = true;
			LogUtil.d("iii", "wwwwwwwwwwwwwwwwwwwwwwwwwwwhhhhhhhhhhhhhhhhhhhhhhhhhhhhh ========  0");
		}
	}

	public synchronized void drawBitmap(){
		// lockCanvas gives null while the surface is not ready; the frame is then skipped and
		// startMs is not updated.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			startMs = System.currentTimeMillis();
			// The copy advances the buffer position, so rewinding lets zoomTo and movePic redraw
			// the same frame.
			byteBuffer.rewind();
			bitmap.copyPixelsFromBuffer(byteBuffer);
		
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
			
			this.holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * start monitoring whether frames arrive, using timer tasks
	 */
	public void startCheckNoFrame() {
		if (checkFrame != null) {
			checkFrame.cancel();
		}
		if (checkFrameTask != null) {
			checkFrameTask.cancel();
		}
		// The task holds its own timer in frameTimer, so it cancels the timer it ran on even if
		// the field has since been replaced.
		final Timer frameTimer = checkFrame = new Timer();
		checkFrameTask = new TimerTask() {

			@Override
			public void run() {
				LogUtil.i("iii", "startCheckNoFrame--------alreadyShow---alreadyShow-------->" + alreadyShow);
				// Fires on the first check after showRGB draws a frame, sends message 1 once and
				// then stops polling.
				if (alreadyShow) {
					LogUtil.i("iii", "startCheckNoFrame-----------alreadyShow");
					mHandler.sendMessage(mHandler.obtainMessage(1));
					frameTimer.cancel();
					cancel();
					checkFrame = null;
					checkFrameTask = null;
				}
			}
		};
		checkFrame.scheduleAtFixedRate(checkFrameTask, 0, checkFrameTime);

		if (checkTimer != null) {
			checkTimer.cancel();
		}
		if (checkTask != null) {
			checkTask.cancel();
		}

		checkTimer = new Timer();
		checkTask = new TimerTask() {

			@Override
			public void run() {
				timeout = System.currentTimeMillis()-startMs;
				 // Example: last draw at 10000 ms and a check at 30500 ms gives 20500, over the
				 // limit, so message 2 goes out; zeroing startMs stops repeats until the next
				 // drawn frame.
				 if (startMs!=0 && (timeout>20000)) {
					LogUtil.i("iii", "startCheckNoFrame-----------timeout");
					mHandler.sendMessage(mHandler.obtainMessage(2));
					bitmap_timeout = true;
					startMs = 0;
				}
			}
		};
		checkTimer.scheduleAtFixedRate(checkTask, 0, checkTime);
	}

	/**
	 * stop monitoring whether frames arrive
	 */
	public void stopCheckNoFrame() {
		timeout = -1;
		// Cleared so a later startCheckNoFrame waits for a new frame before sending message 1.
		alreadyShow = false;
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
		if (checkFrame != null) {
			checkFrame.cancel();
			checkFrame = null;
		}
		if (checkFrameTask != null) {
			checkFrameTask.cancel();
			checkFrameTask = null;
		}
	}

	/**
	 * double click event
	 */
	public void onDoubleClick(MotionEvent e) {
		// Starting from zoom 0, one double click shows 60% of the picture, the next 35%, and the
		// next the whole picture again.
		if (zoom < 1f) {
			if (zoom < 0.25f) {
				zoomTo(e, 0.6f);
				zoom = 0.6f;
				isZoomIn = true;
			} else if (zoom < 0.7f) {
				zoomTo(e, 0.35f);
				zoom = 2f;
				isZoomIn = true;
			}
		} else {
			zoomTo(e, 1f);
			zoom = 0f;
			isZoomIn = false;
		}
	}

	/**
	 * zoom picture according to the double point
	 * 
	 * @param e
	 * @param multiple
	 */
	private void zoomTo(MotionEvent e, float multiple) {
		// Maps the tap to picture pixels, sizes the window to multiple of the picture, and shifts
		// it so the tapped pixel keeps its relative place. Picture 640x480, surface 1280x960, tap
		// (640,480) and multiple 0.6 give point (320,240) and window (128,96,512,384).
		float pointX = e.getX() / surfaceWidth * picWidth;
		float pointY = e.getY() / surfaceHeight * picHeight;
		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = Math.round(picWidth * multiple);
		sourceRect.bottom = Math.round(picHeight * multiple);

		float midX = pointX * multiple;
		float midY = pointY * multiple;

		sourceRect.left += Math.round(pointX - midX);
		sourceRect.top += Math.round(pointY - midY);
		sourceRect.right += Math.round(pointX - midX);
		sourceRect.bottom += Math.round(pointY - midY);

		drawBitmap();
	}

	/**
	 * reset the source area according to the video quality
	 */
	protected void refreshPosition() {
		// Resets sourceRect to the full frame for the quality, which also drops any zoom or pan;
		// other quality values leave it unchanged.
		int quality = context.getVideoQuality();
		// quality codes: 9 low, 30 mid, 52 high
		if (quality == 9) {
			sourceRect = new Rect(0, 0, 320, 240);
		}else if (quality == 30) {
			sourceRect = new Rect(0, 0, 640, 320);
		}else if (quality == 52) {
			sourceRect = new Rect(0, 0, 1280, 720);
		}
		refreshScreen();
	}

	/**
	 * correct the location of picture according to full screen or not
	 */
	public void refreshScreen() {
		// Only sets targetRect, which takes effect at the next drawBitmap.
		int screenWidth = surfaceWidth;
		int screenHeight = surfaceHeight;
		int bmpWidth = picWidth;
		int bmpHeight = picHeight;
		// When not in full screen, the picture is fitted inside the surface, keeping its aspect
		// ratio and anchored at the top left. Surface 1920x1080 and picture 640x480 give right
		// 1080*640/480 = 1440 and bottom 1080.
		if (isFull == false) {
			if (screenWidth != 0 && screenHeight != 0 && bmpWidth != 0
					&& bmpHeight != 0) {
				double bmp_x_width = (double) bmpWidth / bmpHeight;
				double surface_x_width = (double) screenWidth / screenHeight;

				if (bmpWidth < screenWidth) {
					if (surface_x_width > bmp_x_width) {
						targetRect.bottom = screenHeight;
						targetRect.right = screenHeight * bmpWidth / bmpHeight;
						targetRect.top = 0;
						if (targetRect.right < screenWidth) {
							targetRect.left = 0;
						}
					} else {
						targetRect.left = 0;
						targetRect.right = screenWidth;
						targetRect.top = 0;
						targetRect.bottom = screenWidth * bmpHeight / bmpWidth;
					}
				} else {
					// when picture is at least as wide as the screen
					if (surface_x_width > bmp_x_width) {
						targetRect.bottom = screenHeight;
						targetRect.right = screenHeight * bmpWidth / bmpHeight;
						targetRect.top = 0;
						targetRect.left = 0;
					} else {
						targetRect.right = screenWidth;
						targetRect.bottom = screenWidth * bmpHeight / bmpWidth;
						targetRect.left = 0;
						targetRect.top = 0;
					}
				}
			} else {
				// Without sizes on both sides, or in full screen, the picture is stretched over
				// the whole surface; left and top keep their values.
				targetRect.right = screenWidth;
				targetRect.bottom = screenHeight;
			}
		} else {
			targetRect.right = screenWidth;
			targetRect.bottom = screenHeight;
		}
	}

	private float getRealX(float x) {
		// Scales a surface x into source-window pixels: with surface width 1280 and a window 384
		// wide, x 640 gives 192.
		return x / surfaceWidth * (sourceRect.right - sourceRect.left);
	}

	private float getRealY(float y) {
		return y / surfaceHeight * (sourceRect.bottom - sourceRect.top);
	}

	
	/**
	 * the press finger drag screen event
	 */
	public boolean onDrag(MotionEvent e) {
		// Dragging moves the picture only while zoomed in, measured from the lastDownPoint that
		// onClick sets.
		if (isZoomIn) {
			PointF nowPoint = new PointF(getRealX(e.getX()), getRealY(e.getY()));
			movePic(nowPoint, lastDownPoint);
			lastDownPoint = nowPoint;
			return true;
		}
		return false;
	}
	
	/**
	 * the press finger click screen event
	 */
	public void onClick(MotionEvent e) {
		lastDownPoint = new PointF(getRealX(e.getX()), getRealY(e.getY()));
	}
	
	/**
	 * move picture according the location of press finger drag screen
	 */
	private void movePic(PointF now, PointF point) {
		if (lastDownPoint != null) {
			float disX = now.x - point.x;
			float disY = now.y - point.y;
			// A finger moving left moves the window right and vice versa, so the picture follows
			// the finger. Each axis is clamped to the picture while keeping the window size:
			// window 128..512 of a 640-wide picture moved by 200 becomes 328..712, then 256..640.
			if (disX < 0) {
				if (sourceRect.right < picWidth) {
					sourceRect.left += Math.round(Math.abs(disX));
					sourceRect.right += Math.round(Math.abs(disX));
					if (sourceRect.right > picWidth) {
						sourceRect.left -= (sourceRect.right - picWidth);
						sourceRect.right = picWidth;
					}
				}
			} else {
				if (sourceRect.left > 0) {
					sourceRect.left -= Math.round(Math.abs(disX));
					sourceRect.right -= Math.round(Math.abs(disX));
					if (sourceRect.left < 0) {
						sourceRect.right -= (sourceRect.left);
						sourceRect.left = 0;
					}
				}
			}
			if (disY < 0) {
				if (sourceRect.bottom < picHeight) {
					sourceRect.top += Math.round(Math.abs(disY));
					sourceRect.bottom += Math.round(Math.abs(disY));
					if (sourceRect.bottom > picHeight) {
						sourceRect.top -= (sourceRect.bottom - picHeight);
						sourceRect.bottom = picHeight;
					}
				}
			} else {
				if (sourceRect.top > 0) {
					sourceRect.top -= Math.round(Math.abs(disY));
					sourceRect.bottom -= Math.round(Math.abs(disY));
					if (sourceRect.top < 0) {
						sourceRect.bottom -= (sourceRect.top);
						sourceRect.top = 0;
					}
				}
			}
			drawBitmap();
		}
	}
}
