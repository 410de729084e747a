/*
 * Checks that the folder fragment, once its view is torn down and rebuilt, still lists each saved
 * file once. One snapshot and one recording are written first, an account is registered and logged
 * in, and the fragment is put into the main activity's content frame. It is then detached and
 * reattached, and each commit is flushed at once.
 */
package com.aldaRel.ipc.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.widget.GridView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFolderFragmentTest extends AppTest {

	@Test
	public void aRecreatedViewShowsEachFileOnce() throws Exception {
		MyFolderTimeSplitFragmentTest.put(FileUtils.getSnapshotDir(), "CAM1(20261213_101500).jpg");
		MyFolderTimeSplitFragmentTest.put(FileUtils.getRecodeDir(), "CAM1(20261214_120000).mp4");
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		MyFolderFragment folder = new MyFolderFragment();
		FragmentManager fragments = main.getSupportFragmentManager();
		fragments.beginTransaction().replace(R.id.content_frame, folder).commit();
		// Each executePendingTransactions runs the commit now, so the detach below finds a
		// fragment that already has a view, and the attach rebuilds that view before the count is
		// read.
		fragments.executePendingTransactions();
		fragments.beginTransaction().detach(folder).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(folder).commit();
		fragments.executePendingTransactions();
		// Exactly two cells are expected, one per file written above; any item kept over from the
		// first view would raise the count.
		assertEquals(2, ((GridView) folder.getView().findViewById(R.id.myfolder_gridview)).getAdapter().getCount());
	}
}
