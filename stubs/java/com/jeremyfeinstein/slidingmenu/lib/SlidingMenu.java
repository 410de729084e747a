/*
 * Stand-in for the outside SlidingMenu library: a view that keeps a menu behind the content and
 * slides the content aside to show it, by call (showMenu / showContent) or by a horizontal drag.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two children: the menu, laid out at the left edge, and the content above it at full
 * size. Opening moves the content right until only the behind offset of it stays on screen.
 */
public class SlidingMenu extends ViewGroup {

	/** A drag may start only within a strip at the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag may start anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The menu opens only by call. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_MS = 250;
	private static final int MARGIN_DP = 48;
	private static final int SHADOW_DP = 8;

	private View mMenu;
	private View mContent;

	private int mBehindOffset;
	/**
	 * Fading starts off here, with a degree of 0 and a scroll scale of 0, so the menu stays still.
	 * The library starts with fading on at a degree of 0.33 and a behind scroll scale of 0.33.
	 */
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth;
	private final Paint mFadePaint = new Paint();

	/** Where the menu is going (or is): true once showMenu has been asked for. */
	private boolean mMenuShowing;
	/** 0 = content in place, 1 = menu fully shown. */
	private float mOpen;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMarginWidth;
	private final float mDensity;
	private float mDownX;
	private float mDownY;
	private float mDownOpen;
	private boolean mTracking;
	private boolean mDragging;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		// Here attrs goes only to ViewGroup. The library also reads its own SlidingMenu attributes
		// from it, such as offsets, fade, touch mode and shadow.
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		mDensity = context.getResources().getDisplayMetrics().density;
		mMarginWidth = (int) (MARGIN_DP * mDensity + 0.5f);
		mShadowWidth = (int) (SHADOW_DP * mDensity + 0.5f);
	}

	/**
	 * Sets the view shown behind the content.
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(mMenu, 0);
		applyOpen(mOpen);
	}

	/**
	 * Sets the view that lies above the menu.
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
		applyOpen(mOpen);
	}

	/**
	 * The width, in pixels, of the strip of content that stays on screen while the menu is shown.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	/**
	 * How dark the menu starts when it begins to show, from 0 (not at all) to 1 (black).
	 */
	public void setFadeDegree(float degree) {
		// Any value is kept here, whereas the library throws IllegalStateException for a degree
		// below 0 or above 1.
		mFadeDegree = degree;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/**
	 * How far the menu moves along with the content: 0 keeps it still, 1 moves it as far as the
	 * content.
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyOpen(mOpen);
	}

	public void setTouchModeAbove(int mode) {
		// Any int is kept here, and an unknown mode allows no drag. The library throws
		// IllegalStateException for any mode other than the three constants.
		mTouchModeAbove = mode;
	}

	/**
	 * The drawable painted along the left edge of the content while it is moved aside.
	 */
	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId, getContext().getTheme());
		// Here the shadow takes the drawable's own width, or else the 8 dp set in the constructor.
		// The library draws it at the width given by setShadowWidth, which is 0 until set.
		if (mShadow != null && mShadow.getIntrinsicWidth() > 0) {
			mShadowWidth = mShadow.getIntrinsicWidth();
		}
		invalidate();
	}

	public void showMenu() {
		mMenuShowing = true;
		smoothTo(1);
	}

	public void showContent() {
		mMenuShowing = false;
		smoothTo(0);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void smoothTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (getWidth() == 0 || mOpen == target) {
			applyOpen(target);
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(mOpen, target);
		animator.setDuration((long) (ANIMATION_MS * Math.abs(target - mOpen)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOpen((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					mAnimator = null;
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void applyOpen(float open) {
		mOpen = Math.max(0, Math.min(1, open));
		int menuWidth = getMenuWidth();
		if (mContent != null) {
			mContent.setTranslationX(mOpen * menuWidth);
		}
		if (mMenu != null) {
			mMenu.setTranslationX(-(1 - mOpen) * menuWidth * mBehindScrollScale);
			mMenu.setVisibility(mOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	private float getContentLeft() {
		return mContent == null ? 0 : mContent.getTranslationX();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			int menuWidth = Math.max(0, width - mBehindOffset);
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		}
		if (mContent != null) {
			mContent.layout(0, 0, r - l, height);
		}
		applyOpen(mOpen);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mMenu && mOpen > 0) {
			int left = (int) getContentLeft();
			if (mFadeEnabled && mFadeDegree > 0 && mOpen < 1) {
				int alpha = (int) (255 * mFadeDegree * (1 - mOpen));
				mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
				canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
			}
			if (mShadow != null) {
				mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
				mShadow.draw(canvas);
			}
		}
		return more;
	}

	private boolean onContent(float x) {
		return mContent != null && x >= getContentLeft();
	}

	private boolean mayStartDrag(float x) {
		if (mContent == null || mMenu == null) {
			return false;
		}
		if (mMenuShowing) {
			return onContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= mMarginWidth;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			// While the menu is shown the content takes no touches: a tap on it closes the menu.
			return mMenuShowing && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!mDragging && mTracking) {
				checkDragStart(ev);
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endGesture();
			return false;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			trackVelocity(ev);
			if (!mDragging) {
				checkDragStart(ev);
			}
			if (mDragging) {
				int menuWidth = getMenuWidth();
				if (menuWidth > 0) {
					applyOpen(mDownOpen + (ev.getX() - mDownX) / menuWidth);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				trackVelocity(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > mMinFlingVelocity) {
					showMenu();
				} else if (velocity < -mMinFlingVelocity) {
					showContent();
				} else if (mOpen > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && onContent(ev.getX())) {
				showContent();
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mMenuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			endGesture();
			return true;
		default:
			return mTracking;
		}
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownOpen = mOpen;
		mDragging = false;
		mTracking = mayStartDrag(mDownX);
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		trackVelocity(ev);
	}

	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			// A drag that would push a closed menu further shut, or an open one further open,
			// moves nothing, so it is left to the children.
			if ((!mMenuShowing && dx < 0) || (mMenuShowing && dx > 0 && mDownOpen >= 1)) {
				mTracking = false;
				return;
			}
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			mDownX = ev.getX();
			mDownOpen = mOpen;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (Math.abs(dy) > mTouchSlop) {
			mTracking = false;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endGesture() {
		mTracking = false;
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
