package com.TorraVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorraViaJniTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps what the decoder hands to onDecFrame. */
	public static class Receiver {
		byte[] buf;
		int size, width, height, type, user;
		long stamp;

		public int onDecFrame(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, long nStamp, int nType, int nUser) {
			buf = pBuf;
			size = nSize;
			width = nWidth;
			height = nHeight;
			stamp = nStamp;
			type = nType;
			user = nUser;
			return 1;
		}
	}

	private final Receiver receiver = new Receiver();
	private int port = -1;

	private static byte[] frame(int w, int h, int r, int g, int b) {
		return new byte[] { 'V', 'K', 'F', '1', (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h, (byte) r, (byte) g, (byte) b };
	}

	@Before
	public void setUp() {
		System.loadLibrary("TorraVia");
		assertEquals(0, TorraVia_JNI.JAL_Init());
		port = TorraVia_JNI.JAL_StartPort(receiver, "onDecFrame", 7);
		assertTrue(port >= 0);
	}

	@After
	public void tearDown() {
		TorraVia_JNI.JAL_StopStream(port);
		TorraVia_JNI.JAL_UnInit();
	}

	@Test
	public void videoFrameReachesOnDecFrameAsRgb565() {
		assertEquals(0, TorraVia_JNI.JAL_PutFramePort(port, 1, 12345L, 1, frame(320, 240, 0xFF, 0x80, 0x10)));

		assertNotNull(receiver.buf);
		assertEquals(320, receiver.width);
		assertEquals(240, receiver.height);
		assertEquals(320 * 240 * 2, receiver.size);
		assertEquals(320 * 240 * 2, receiver.buf.length);
		assertEquals(12345L, receiver.stamp);
		assertEquals(1, receiver.type);
		assertEquals(7, receiver.user);
		int expected = (0xFF >> 3) << 11 | (0x80 >> 2) << 5 | (0x10 >> 3);
		for (int i = 0; i < receiver.buf.length; i += 2) {
			int pixel = (receiver.buf[i] & 0xFF) | (receiver.buf[i + 1] & 0xFF) << 8;
			assertEquals(expected, pixel);
		}
	}

	@Test
	public void otherDataIsIgnored() {
		assertNotEquals(0, TorraVia_JNI.JAL_PutFramePort(port, 1, 1L, 1, new byte[] { 0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6 }));
		assertNotEquals(0, TorraVia_JNI.JAL_PutFramePort(-1, 1, 1L, 1, frame(2, 2, 0, 0, 0)));
		assertEquals(null, receiver.buf);
		assertEquals(-1, TorraVia_JNI.JAL_StartPort(new Object(), "onDecFrame", 0));
	}

	@Test
	public void recordingWritesFramesBetweenStartAndStop() throws Exception {
		File file = new File(tmp.getRoot(), "cam(20240101_120000).mp4");
		assertEquals(0, TorraVia_JNI.JAL_StartRec(port, file.getAbsolutePath()));
		TorraVia_JNI.JAL_PutFramePort(port, 1, 1000L, 1, frame(4, 2, 1, 2, 3));
		TorraVia_JNI.JAL_PutFramePort(port, 3, 1, 0, new byte[640]);
		assertEquals(0, TorraVia_JNI.JAL_StopRec(port));
		TorraVia_JNI.JAL_PutFramePort(port, 1, 2000L, 0, frame(4, 2, 1, 2, 3));

		byte[] data = Files.readAllBytes(file.toPath());
		assertArrayEquals(new byte[] { 'V', 'K', 'R', '1' }, java.util.Arrays.copyOf(data, 4));
		assertEquals(4 + (14 + 11) + (14 + 640), data.length);
	}

	@Test
	public void recordingIntoMissingFolderFails() {
		File file = new File(tmp.getRoot(), "missing/cam.mp4");
		assertNotEquals(0, TorraVia_JNI.JAL_StartRec(port, file.getAbsolutePath()));
		assertTrue(!file.exists());
	}
}
