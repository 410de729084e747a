/*
 * Builds in code a scrolling page with two buttons, each followed by a centred hint: one starts
 * AddLocalDeviceActivity, the other starts AddNewDeviceActivity and waits for its result. When
 * that activity answers the request with result 3 and the host is MainActivity,
 * MainActivity.addFragmentReal is called; any other answer is ignored.
 */
package com.aldaRel.ipc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.AddLocalDeviceActivity;
import com.aldaRel.ipc.activity.AddNewDeviceActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.utils.DensityConverter;

/**
 * The "add camera" page of the main screen: one button for a camera already online (on the local
 * network, by ID or QR code) and one for a new camera whose Wi-Fi is set up by sound. When the
 * setup by sound has been sent, the camera list is shown.
 */
public class AddDeviceFragment extends BaseFragment implements View.OnClickListener {

	/** AddNewDeviceActivity answers this request with result 3 once the setup sound was sent. */
	private static final int REQUEST_ADD_NEW_DEVICE = 3;
	/**
	 * Checked only together with the request code, so using the same number for both cannot mix
	 * them up.
	 */
	private static final int RESULT_VOICE_SENT = 3;

	/**
	 * Kept so onClick can tell the two buttons apart by identity.
	 */
	private Button btn_add_local_device, btn_add_new_device;

	public AddDeviceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int padding = DensityConverter.dp2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		// Each call adds a button and then its hint text below it, in this order on the page.
		btn_add_local_device = addEntry(layout, R.string.slide_add_only_device, R.string.intro_one_one);
		btn_add_new_device = addEntry(layout, R.string.add_new_device_title, R.string.voice_connect);

		// Wrapped in a ScrollView so both entries stay reachable on short screens.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	private Button addEntry(LinearLayout layout, int buttonText, int hintText) {
		Button button = new Button(context);
		button.setText(buttonText);
		button.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The top margin sets each entry apart from the hint above it.
		buttonParams.topMargin = DensityConverter.dp2px(context, 16);
		layout.addView(button, buttonParams);

		TextView hint = new TextView(context);
		hint.setText(hintText);
		hint.setGravity(Gravity.CENTER_HORIZONTAL);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hint.setPadding(0, DensityConverter.dp2px(context, 4), 0, DensityConverter.dp2px(context, 8));
		layout.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}


	@Override
	public void onClick(View v) {
		if (v == btn_add_local_device) {
			// No result is awaited from this screen.
			startActivity(new Intent(context, AddLocalDeviceActivity.class));
		} else if (v == btn_add_new_device) {
			startActivityForResult(new Intent(context, AddNewDeviceActivity.class), REQUEST_ADD_NEW_DEVICE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a MainActivity host reacts; in any other host the result is dropped.
		if (requestCode == REQUEST_ADD_NEW_DEVICE && resultCode == RESULT_VOICE_SENT
				&& context instanceof MainActivity) {
			((MainActivity) context).addFragmentReal();
		}
	}
}
