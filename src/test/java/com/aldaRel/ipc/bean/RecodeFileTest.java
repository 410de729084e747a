/*
 * Checks that RecodeFile takes its creation time from the part of the file name inside
 * parentheses, in both the underscore form and the spaced form with colons. It also checks that
 * sorting a list of them puts the newest first.
 */
package com.aldaRel.ipc.bean;

import static org.junit.Assert.assertEquals;

import com.aldaRel.ipc.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecodeFileTest extends AppTest {

	@Test
	public void recodeFileReadsTheTimeInParenthesesAndSortsNewestFirst() throws Exception {
		RecodeFile a = new RecodeFile(new File("/r/CAM(20261214_120000).mp4"));
		RecodeFile b = new RecodeFile(new File("/r/CAM(20261215 08:00:00).mp4"));
		// The "_1" after the parentheses must not disturb the time, since c is expected to sort as
		// the oldest, at 23:59:59 on the 13th.
		RecodeFile c = new RecodeFile(new File("/r/CAM(20261213_235959)_1.mp4"));
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261214120000").getTime(), a.getCreateTime());
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261215080000").getTime(), b.getCreateTime());
		List<RecodeFile> files = new ArrayList<RecodeFile>(Arrays.asList(a, c, b));
		Collections.sort(files);
		// b on the 15th, a on the 14th, c on the 13th: the natural order is descending by time.
		assertEquals(Arrays.asList(b, a, c), files);
	}
}
