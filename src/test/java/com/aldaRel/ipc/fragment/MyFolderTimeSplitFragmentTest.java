/*
 * Drives the folder screen from the side menu over files spread across three days. It checks the
 * day headers and their counts, a view rebuilt after detach and attach, that tapping a recording
 * starts playback, and multi-select delete. openFolder writes the files and waits for the grid,
 * and every test calls it first. item finds a file's cell by its tag and headers renders every day
 * header to text, and both read the grid field that openFolder sets.
 */
package com.aldaRel.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.recodePlay.MovieActivity;
import com.aldaRel.ipc.utils.FileUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyFolderTimeSplitFragmentTest extends AppTest {

	/**
	 * Kept so the tests can look up cells and check which files still exist after a delete; the
	 * thumbnails beside recordings are not kept.
	 */
	private File snap13, snap15, rec14, rec15;
	private GridView grid;

	/** Files made on three days, then the folder opened from the side menu. */
	private void openFolder() throws Exception {
		snap13 = put(FileUtils.getSnapshotDir(), "CAM1(20261213_101500).jpg");
		snap15 = put(FileUtils.getSnapshotDir(), "CAM1(20261215_080000).jpg");
		rec14 = put(FileUtils.getRecodeDir(), "CAM1(20261214_120000).mp4");
		// A recording's thumbnail sits beside it under the same name with .jpg, so the 12/14 day
		// counts one item even though two files are in the recording folder.
		put(FileUtils.getRecodeDir(), "CAM1(20261214_120000).jpg");
		rec15 = put(FileUtils.getRecodeDir(), "CAM1(20261215_090000).mp4");
		put(FileUtils.getRecodeDir(), "CAM1(20261215_090000).jpg");
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.in_myfolder);
		grid = (GridView) main.findViewById(R.id.asset_grid);
		waitFor("the folder", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
	}

	/**
	 * The file's own name is written as its contents, so every file is non-empty and differs from
	 * the others; an existing file of that name is overwritten.
	 */
	public static File put(File dir, String name) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(name.getBytes("US-ASCII"));
		}
		return f;
	}

	/** The picture of a file in the grid (a recording shows its thumbnail). */
	public static View item(View v, File file) {
		String tag = file.getPath().replace("mp4", "jpg");
		if (v.getId() == R.id.grid_item && tag.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = item(((ViewGroup) v).getChildAt(i), file);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unwraps the sticky-headers adapter to reach the per-day adapter and renders each header
	 * fresh, so the text reflects the adapter's data rather than what happens to be on screen,
	 * e.g. "12/14/2026 x1; ".
	 */
	private String headers() {
		StickyGridHeadersBaseAdapter days = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < days.getNumHeaders(); i++) {
			TextView header = (TextView) days.getHeaderView(i, null, grid).findViewById(R.id.header);
			sb.append(header.getText()).append(" x").append(days.getCountForHeader(i)).append("; ");
		}
		return sb.toString();
	}

	@Test
	public void snapshotsAndRecordingsShowUnderTheirDaysNewestFirst() throws Exception {
		openFolder();
		// Days come newest first, and 12/15 holds one snapshot and one recording, giving x2.
		assertEquals("12/15/2026 x2; 12/14/2026 x1; 12/13/2026 x1; ", headers());
		// The bottom strip shows on a recording's cell and is hidden on a snapshot's, which is how
		// the two kinds are told apart in the grid.
		assertEquals(View.VISIBLE, ((View) item(grid, rec14).getParent()).findViewById(R.id.ly_bottom_folder).getVisibility());
		assertEquals(View.INVISIBLE, ((View) item(grid, snap13).getParent()).findViewById(R.id.ly_bottom_folder).getVisibility());
	}

	@Test
	public void aRecreatedViewShowsEachFileOnce() throws Exception {
		openFolder();
		// The grid's context is the hosting MainActivity, so its fragment manager is reached
		// without keeping the activity from openFolder.
		FragmentManager fragments = ((MainActivity) grid.getContext()).getSupportFragmentManager();
		Fragment shown = fragments.findFragmentById(R.id.content_frame);
		fragments.beginTransaction().detach(shown).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(shown).commit();
		fragments.executePendingTransactions();
		// The grid is looked up again because the reattached fragment built a new view, and the
		// old reference belongs to the view that was torn down.
		grid = (GridView) shown.getView().findViewById(R.id.asset_grid);
		waitFor("the folder", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
		// Same headers and counts as before the rebuild, so a second load did not add duplicates
		// to any day.
		assertEquals("12/15/2026 x2; 12/14/2026 x1; 12/13/2026 x1; ", headers());
	}

	@Test
	public void tappingARecordingPlaysItsFile() throws Exception {
		openFolder();
		assertTrue(item(grid, rec14).performClick());
		// The click only queues the intent; peekNextStartedActivity reads it without starting
		// anything, then open launches the player separately.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals(Uri.fromFile(rec14), intent.getData());
		assertEquals("video/mp4", intent.getType());
		MovieActivity movie = open(MovieActivity.class);
		// The player's VideoView is taken as the first child of the first child of the content
		// root, so this breaks if MovieActivity's layout nests it differently.
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(Uri.fromFile(rec14).toString(), shadowOf(video).getVideoURIString());
	}

	@Test
	public void longPressSelectsTapsToggleAndDeleteRemovesFilesWithThumbnails() throws Exception {
		openFolder();
		View recording = item(grid, rec14);
		// A long press on a recording enters selection mode and selects it, which brings up the
		// delete bar.
		assertTrue(recording.performLongClick());
		View bar = grid.getRootView().findViewById(R.id.ly_delete);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(item(grid, snap13).performClick());
		// A second tap on the same snapshot clears it, so only rec14 and snap15 remain selected.
		assertTrue(item(grid, snap13).performClick());
		assertTrue(item(grid, snap15).performClick());
		assertEquals(View.VISIBLE, ((View) item(grid, snap15).getParent()).findViewById(R.id.iv_delete).getVisibility());
		assertEquals(View.INVISIBLE, ((View) item(grid, snap13).getParent()).findViewById(R.id.iv_delete).getVisibility());
		// delete_ok does not delete by itself; it opens a confirmation dialog, whose positive
		// button does the work.
		assertTrue(bar.findViewById(R.id.delete_ok).performClick());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The current adapter is kept so the wait below can tell when a new scan has replaced it.
		Object before = grid.getAdapter();
		assertTrue(confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// Once the files are deleted, and before the new scan is shown, the grid may draw its cells.
		while (rec14.exists()) {
			// Runs main-looper tasks one at a time rather than idling, so the test stops just
			// after the deletion and before the new scan is posted.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		for (int i = 0; i < grid.getCount(); i++) {
			// Asks the old adapter for each cell while its files are already gone from disk, which
			// must not throw.
			grid.getAdapter().getView(i, null, grid);
		}
		waitFor("the folder again", () -> grid.getAdapter() != before);
		assertEquals("12/15/2026 x1; 12/13/2026 x1; ", headers());
		assertFalse(rec14.exists());
		// Deleting a recording also removes its .jpg thumbnail.
		assertFalse(new File(rec14.getPath().replace(".mp4", ".jpg")).exists());
		assertFalse(snap15.exists());
		assertTrue(snap13.exists());
		assertTrue(rec15.exists());
		// The delete bar hides once the delete is done.
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}
}
