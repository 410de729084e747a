/*
 * Help pager: one stretched picture per page from PICTURES, with the matching line from TEXTS
 * below it and five dot images from the layout marking the page. onPageSelected moves the focused
 * dot, swaps the text, and shows the start button only on the last page. The button calls
 * MainActivity.addFragmentReal when the host is MainActivity, and otherwise finishes the host
 * activity.
 */
package com.aldaRel.ipc.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.IntroHelpActivity;
import com.aldaRel.ipc.activity.MainActivity;

/**
 * Help: the introduction pages, one picture and one line of text each. The button on the last page
 * leads to the camera list in the main screen and closes the help elsewhere.
 */
public class FragmentHelp extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * PICTURES and TEXTS are read by the same index and must have equal length; the five dot
	 * lookups below assume exactly five entries.
	 */
	private static final int[] PICTURES = { R.drawable.introduce0, R.drawable.introduce1,
			R.drawable.introduce2, R.drawable.introduce3, R.drawable.introduce4 };
	private static final int[] TEXTS = { R.string.intro_zero_one, R.string.intro_one_one,
			R.string.intro_two_one, R.string.intro_three_one, R.string.intro_four_one };

	private TextView tv_text_line_one;
	private Button intro_start;
	private ViewPager viewPager;
	private ImageView[] views;
	private ImageView[] dotViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_help, container, false);
		tv_text_line_one = (TextView) view.findViewById(R.id.tv_text_line_one);
		intro_start = (Button) view.findViewById(R.id.intro_start);
		intro_start.setOnClickListener(this);

		// One page view per picture, all built up front; FIT_XY stretches each picture to fill the
		// page.
		views = new ImageView[PICTURES.length];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(context);
			views[i].setScaleType(ImageView.ScaleType.FIT_XY);
			views[i].setImageResource(PICTURES[i]);
		}
		dotViews = new ImageView[PICTURES.length];
		// The dot views come from the layout one by one, so adding a page means adding a dot here
		// and in the layout too.
		dotViews[0] = (ImageView) view.findViewById(R.id.iv_help_dot0);
		dotViews[1] = (ImageView) view.findViewById(R.id.iv_help_dot1);
		dotViews[2] = (ImageView) view.findViewById(R.id.iv_help_dot2);
		dotViews[3] = (ImageView) view.findViewById(R.id.iv_help_dot3);
		dotViews[4] = (ImageView) view.findViewById(R.id.iv_help_dot4);

		viewPager = (ViewPager) view.findViewById(R.id.vp_help);
		viewPager.setAdapter(new IntroHelpActivity.MyPagerAdapter(views));
		viewPager.setOnPageChangeListener(this);
		// Called by hand because the listener does not fire for the first page, so its dot, text
		// and button are set before any swipe.
		onPageSelected(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == intro_start) {
			if (context instanceof MainActivity) {
				((MainActivity) context).addFragmentReal();
			} else {
				// Outside the main screen, e.g. in HelpActivity, the button just closes the help.
				context.finish();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
		tv_text_line_one.setVisibility(View.VISIBLE);
		tv_text_line_one.setText(getResources().getString(TEXTS[position]));
		// INVISIBLE keeps the button's space, so the layout does not shift when it appears on the
		// last page.
		intro_start.setVisibility(position == views.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
