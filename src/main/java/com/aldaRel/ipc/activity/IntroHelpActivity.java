/*
 * Shows a five-page swipeable picture introduction with five indicator dots and one caption line,
 * and opens the login screen when the start button on the last page is tapped. onCreate builds the
 * page ImageViews, binds the dots from the layout and gives the pages to the ViewPager through
 * MyPagerAdapter. onPageSelected keeps the dots, the caption and the start button in step with the
 * current page. onPageScrolled records the page index, which onTouch reads to track a leftward
 * swipe on the last page. The views and dotViews arrays share indices, so their lengths must
 * match.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;

/**
 * 欢迎引导界面
 * 
 */
public class IntroHelpActivity extends BaseActivity implements
		View.OnTouchListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView tv_text_line_one;
	private Button intro_start;
	private ViewPager viewPager;
	private ImageView[] views;
	/**
	 * Parallel to views: onPageSelected indexes both arrays with the same i, so a shorter dot
	 * array would throw.
	 */
	private ImageView[] dotViews;
	/**
	 * X of the first ACTION_MOVE of a gesture on the last page; 0 means not yet captured, and it
	 * is reset on every ACTION_UP.
	 */
	private float downX;
	/**
	 * Overwritten on every scroll callback and forced to -1 by onTouch after a long left swipe,
	 * which switches off onTouch's tracking until the pager scrolls again.
	 */
	private int position; // 记录当前的页面位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		tv_text_line_one = (TextView) findViewById(R.id.tv_text_line_one);
		intro_start = (Button) findViewById(R.id.intro_start);
		// The start button and every page image share this listener, but onClick only acts on the
		// button.
		intro_start.setOnClickListener(this);

		views = new ImageView[5];
		dotViews = new ImageView[5];
		// FIT_XY stretches each picture to fill the pager whatever its aspect ratio.
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(context);
			views[i].setOnClickListener(this);
			views[i].setScaleType(ImageView.ScaleType.FIT_XY);
		}
		views[0].setImageResource(R.drawable.introduce0);
		views[1].setImageResource(R.drawable.introduce1);
		views[2].setImageResource(R.drawable.introduce2);
		views[3].setImageResource(R.drawable.introduce3);
		views[4].setImageResource(R.drawable.introduce4);

		dotViews[0] = (ImageView) findViewById(R.id.iv_help_dot0);
		dotViews[1] = (ImageView) findViewById(R.id.iv_help_dot1);
		dotViews[2] = (ImageView) findViewById(R.id.iv_help_dot2);
		dotViews[3] = (ImageView) findViewById(R.id.iv_help_dot3);
		dotViews[4] = (ImageView) findViewById(R.id.iv_help_dot4);
		
		viewPager = (ViewPager) findViewById(R.id.vp_help);
		// The adapter keeps this same array reference, so the pages must be fully set up before
		// this call.
		viewPager.setAdapter(new MyPagerAdapter(views));
		viewPager.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(this);
		

		// 文字
        tv_text_line_one.setText(getResources().getString(R.string.intro_zero_one));
        // Matches the state that onPageSelected applies for page 0: the first caption is shown and
        // the start button stays hidden.
        intro_start.setVisibility(View.INVISIBLE);
       
	}

	@Override
	public void onClick(View v) {
		if (v == intro_start) {
			finish();
			// Writes the stored LoginShowIntro flag as true, but only when it is currently false;
			// finish() only schedules the close, so the startActivity below still runs.
			if (!GlobalPrefs.getPreferences(context).getLoginShowIntro()) {
				GlobalPrefs.getPreferences(context).putLoginShowIntro(true);
			}
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
		// This is the leftmost visible page, so dragging from page 4 back toward 3 already reads
		// 3, while a drag beyond the last page leaves it at 4.
		position = pagePosition;
	}

	@Override
	public void onPageSelected(int pagePosition) {
		// Exactly one dot gets the focused drawable; for example, pagePosition 2 focuses dot 2 and
		// unfocuses dots 0, 1, 3 and 4.
		for (int i = 0; i < views.length; i++) {
			if (i == pagePosition) {
				dotViews[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				dotViews[i].setImageResource(R.drawable.page_indicator_unfocused);
			}
		}
		
		//根据滑动的张数，改变界面上的文字
        switch (pagePosition) 
        {
           case 0 :
        	   	tv_text_line_one.setVisibility(View.VISIBLE);
	           	tv_text_line_one.setText(getResources().getString(R.string.intro_zero_one));
	           	intro_start.setVisibility(View.INVISIBLE);
	    	    break;
           case 1 :
        	    tv_text_line_one.setVisibility(View.VISIBLE);
	            tv_text_line_one.setText(getResources().getString(R.string.intro_one_one));
	            intro_start.setVisibility(View.INVISIBLE);
	            break;
        	       
           case 2 :
        	    tv_text_line_one.setVisibility(View.VISIBLE);
	            tv_text_line_one.setText(getResources().getString(R.string.intro_two_one));
	            intro_start.setVisibility(View.INVISIBLE);
	            break;
           case 3 :
        	    tv_text_line_one.setVisibility(View.VISIBLE);
	            tv_text_line_one.setText(getResources().getString(R.string.intro_three_one));
	            intro_start.setVisibility(View.INVISIBLE);
	            break;
           case 4 :
        	    tv_text_line_one.setVisibility(View.VISIBLE);
	            tv_text_line_one.setText(getResources().getString(R.string.intro_four_one));
	            // Only page 4 makes the start button visible, and every other case hides it again
	            // when the user swipes back.
	            intro_start.setVisibility(View.VISIBLE);
	            break;
           default :
        	    break;
         }

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gestures are tracked only on the last page (index views.length - 1, here 4); on other
		// pages the event passes straight to the pager.
		if (position == views.length - 1) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// ACTION_DOWN is not handled, so the first move event supplies the start X.
				if (downX == 0)
					downX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float upX = event.getX();
				// A left swipe of more than 32 pixels is consumed: for example, downX 300 and upX
				// 250 give 50 > 32. Shorter swipes only reset downX.
				if (downX - upX > 32) {
					position = -1;
					downX = 0;
					return true;
				} else {
					downX = 0;
				}
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 // Back closes only this screen, without writing the flag or opening login.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		  finish();
		  return true;
		 } else {
		  return super.onKeyDown(keyCode, event);
		 }
	}

	/** Shows the given pages; the help in the main screen uses it too. */
	public static class MyPagerAdapter extends PagerAdapter {

		/**
		 * The caller's array, kept as-is, so the same view objects are reused each time a page is
		 * instantiated.
		 */
		private final View[] views;

		public MyPagerAdapter(View[] views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view to the pager on instantiate and removes it on destroy; the view
			// itself is the page key that isViewFromObject compares by identity.
			View view = views[position];
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views[position]);
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
