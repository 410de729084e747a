package com.aldaRel.ipc.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentRealTimeTogetherTest extends CameraTest {

	@Test
	public void listShowsMyCamerasThenSharedOnesAndRefreshes() throws Exception {
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);
		assertTrue(rows(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_add_device).getVisibility());
		click(main, R.id.iv_add_device);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddDeviceFragment);
		assertEquals(text(R.string.slide_add_only_device), main.ivTitleName.getText().toString());

		own(ANN, PASS, CAM1, CAM3);
		server.platform().setOnline(CAM3, false);
		ownerShares(ANN);
		main = logIn(ANN, PASS);
		assertEquals(asList("Cam01", "Cam02 (offline)", "VK-CAM-0005 From owner@example.com"), describe(rows(main)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_add_device).getVisibility());

		server.platform().setOnline(CAM1, false);
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		View first = list.getChildAt(list.getHeaderViewsCount());
		float y = first.getTop() + first.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y + 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y + 400, 0));
		assertEquals(asList("Cam01 (offline)", "Cam02 (offline)", "VK-CAM-0005 From owner@example.com"), describe(rows(main)));
	}
}
