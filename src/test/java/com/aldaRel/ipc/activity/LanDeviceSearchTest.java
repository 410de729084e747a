/*
 * Checks the LAN search screen against the two cameras CameraTest provides. Once its list adapter
 * appears, the searching layout must be gone and the rows must be in order. Tapping a row finishes
 * the screen with result 1002 and leaves the picked camera in the shared cache under
 * lan_device_item.
 */
package com.aldaRel.ipc.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanDeviceSearchTest extends CameraTest {

	@Test
	public void listsTheLanCamerasAndReturnsThePickedOne() throws Exception {
		LanDeviceSearch search = Robolectric.buildActivity(LanDeviceSearch.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lv_lan_device);
		// The test takes the adapter being set as the sign that the search has ended.
		waitFor("the LAN search", () -> list.getAdapter() != null);
		assertEquals(View.GONE, search.findViewById(R.id.layout_add_device_lan_searching).getVisibility());
		assertEquals(asList(CAM1, CAM2), asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		assertEquals(2, list.getCount());

		// The row view is passed as null. The picked camera must follow from position 1 alone,
		// which is CAM2.
		list.performItemClick(null, 1, 1);
		assertTrue(search.isFinishing());
		assertEquals(1002, shadowOf(search).getResultCode());
		// The picked camera is handed over through the cache, not through the result intent.
		assertEquals(CAM2, Chuango.getInstance().getCache("lan_device_item"));
	}
}
