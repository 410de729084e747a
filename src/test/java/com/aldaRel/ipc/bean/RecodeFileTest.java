package com.aldaRel.ipc.bean;

import static org.junit.Assert.assertEquals;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.fragment.MyFolderTimeSplitFragment;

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
		RecodeFile c = new RecodeFile(new File("/r/CAM(20261213_235959)_1.mp4"));
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261214120000").getTime(), a.getCreateTime());
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261215080000").getTime(), b.getCreateTime());
		List<RecodeFile> files = new ArrayList<RecodeFile>(Arrays.asList(a, c, b));
		Collections.sort(files);
		assertEquals(Arrays.asList(b, a, c), files);
	}

	@Test
	public void folderItemsTakeTheirDayAndSortNewestDayFirst() {
		assertEquals("20261214", MyFolderTimeSplitFragment.paserTimeToYMD("/f/snapshot/CAM(20261214_120000).jpg"));
		assertEquals("20261213", MyFolderTimeSplitFragment.paserTimeToYMD("/f/recode/CAM(20261213_080000)_2.mp4"));
		PRGridItem early = new PRGridItem("/f/b.jpg", "20261213");
		PRGridItem late1 = new PRGridItem("/f/b.jpg", "20261215");
		PRGridItem late2 = new PRGridItem("/f/a.mp4", "20261215");
		PRGridItem mid = new PRGridItem("/f/c.jpg", "20261214");
		List<PRGridItem> items = new ArrayList<PRGridItem>(Arrays.asList(early, late1, mid, late2));
		Collections.sort(items);
		assertEquals(Arrays.asList(late2, late1, mid, early), items);
		Collections.sort(items, new YMDComparator());
		assertEquals("20261215", items.get(0).getTime());
		assertEquals("20261215", items.get(1).getTime());
		assertEquals(Arrays.asList(mid, early), items.subList(2, 4));
	}
}
