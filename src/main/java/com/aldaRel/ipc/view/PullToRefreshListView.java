/*
 * Extends ListView with a header row whose top padding follows the pull distance. onTouchEvent
 * notes where a pull starts while the list is at its top, turns finger travel into header padding
 * and a state, and calls onRefresh on release. showState sets the text, spinner and padding for
 * each state. The header stays open while refreshing until onRefreshComplete, and events other
 * than an active pull move still reach ListView's own handling.
 */
package com.aldaRel.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.DensityConverter;

/**
 * 下拉刷新列表
 * A list that asks for new data when it is pulled down past its top. A header above the rows
 * shows the state while pulling and until onRefreshComplete is called.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The header moves by one pixel for every RATIO pixels the finger moves. */
	private static final int RATIO = 2;

	private OnRefreshListener refreshListener;
	private LinearLayout header;
	private ProgressBar progress;
	private TextView tip;
	private int headerHeight;
	private int state = STATE_DONE;
	/** Touch y where the pull began, or -1 while no pull is going on. */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = DensityConverter.dp2px(context, 10);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		header.addView(progress);
		tip = new TextView(context);
		tip.setPadding(pad, 0, 0, 0);
		header.addView(tip);
		header.setPadding(0, pad, 0, pad);
		// Measured once with no limits so headerHeight is known before layout. In showState, a top
		// padding of the bottom padding minus that height gives the header a total height of 0.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		showState(STATE_DONE);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Hides the header again after the data asked for by onRefresh has arrived.
	 */
	public void onRefreshComplete() {
		showState(STATE_DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can begin only with the first row fully shown; otherwise -1 treats moves as
			// plain scrolling until the list reaches the top during the move.
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				break;
			}
			if (startY < 0) {
				if (atTop()) {
					startY = ev.getY();
				}
				break;
			}
			// Finger travel is halved: a 120-pixel drag with headerHeight 60 gives 60, which
			// reaches the release state.
			int pulled = (int) (ev.getY() - startY) / RATIO;
			if (pulled <= 0) {
				if (state != STATE_DONE) {
					showState(STATE_DONE);
				}
				break;
			}
			// The header shows as much of itself as the list was pulled.
			showState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
			// A top padding of pulled - headerHeight + bottom padding makes the header exactly
			// pulled pixels tall, so 30 of 60 shows half of it.
			header.setPadding(0, pulled - headerHeight + header.getPaddingBottom(), 0,
					header.getPaddingBottom());
			// Returning true without calling super keeps ListView from scrolling the rows while
			// the header takes the pull; setSelection(0) holds the first row in place.
			setSelection(0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a lifted finger in the release state starts a refresh; a cancel or a short pull
			// collapses the header, while a running refresh keeps it open.
			if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& refreshListener != null) {
				showState(STATE_REFRESHING);
				refreshListener.onRefresh();
			} else if (state != STATE_REFRESHING) {
				showState(STATE_DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** The first row is fully shown at the top of the list. */
	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// An empty list with no child counts as being at the top.
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private void showState(int newState) {
		state = newState;
		int pad = header.getPaddingBottom();
		switch (newState) {
		case STATE_DONE:
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			header.setPadding(0, pad - headerHeight, 0, pad);
			break;
		case STATE_PULL:
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE:
			progress.setVisibility(View.GONE);
			tip.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			progress.setVisibility(View.VISIBLE);
			tip.setText(R.string.refreshing);
			// Using the bottom padding on top as well shows the whole header while the refresh
			// runs.
			header.setPadding(0, pad, 0, pad);
			break;
		}
	}
}
