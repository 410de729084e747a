/*
 * Drives the device Connection against two cameras, one with four channels and one offline. It
 * checks connect, details, orientation, PTZ, channel selection, losing the link, and argument
 * checks that refuse before any request goes out. Every call goes through call(), which requires
 * the send to be accepted, waits on the main looper for the single reply, and checks that the
 * reply echoes the command and the request id 5 that every call here uses.
 */
package com.velravik.video.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	static final String CAM3_FOUR_CHANNELS = "A1B2C3D4E5F60718293A4B5C6D7E8F03";
	static final String CAM4_OFFLINE = "A1B2C3D4E5F60718293A4B5C6D7E8F04";

	/** Keeps the one answer of a call; it must come on the main thread. */
	static class Reply implements DeviceResultHandler {
		DeviceResult result;
		/**
		 * Starts at MIN_VALUE, so an untouched code can never pass for success (0) or any real
		 * error.
		 */
		int code = Integer.MIN_VALUE;

		public void onSuccess(DeviceResult r) { done(r, 0); }
		public void onFailure(DeviceResult r, int c) { done(r, c); }

		void done(DeviceResult r, int c) {
			// A reply delivered on any other thread fails the test here.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			result = r;
			code = c;
		}
	}

	/**
	 * Alternates idling the main looper with 20 ms sleeps for up to 250 rounds, about 5 seconds,
	 * and fails with "timed out" if the condition never holds.
	 */
	static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!cond.getAsBoolean()) Thread.sleep(20);
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	interface Call { boolean send(Reply r); }

	static Reply call(DeviceCmd cmd, Call call) throws InterruptedException {
		Reply r = new Reply();
		assertTrue("refused", call.send(r));
		await(() -> r.result != null);
		assertEquals(cmd, r.result.getRequestCommand());
		// All calls here pass request id 5, so the reply must carry that same id back.
		assertEquals(5, r.result.getRequestId());
		return r;
	}

	static int code(DeviceCmd cmd, Call c) throws InterruptedException {
		return call(cmd, c).code;
	}

	@Before
	public void setUp() {
		// The SDK is initialized again for each test, before any Connection is made.
		Velravik.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void otherCallsAnswerFromTheCamera() throws Exception {
		Connection c = new Connection(CAM3_FOUR_CHANNELS);
		boolean[] lost = new boolean[1];
		assertFalse(c.getConnectState().isConnected());
		assertEquals(0, code(DeviceCmd.connect, h -> c.connect(5, h)));
		// The loss listener is set only after connect succeeds and is checked when the camera goes
		// offline below.
		c.setConnectionErrorListener(() -> lost[0] = true);
		assertTrue(c.getConnectState().isConnected());
		assertTrue(c.getRtspUrl().startsWith("rtsp://127.0.0.1:"));

		DeviceDetails d = ((GetDeviceDetailsResult) call(DeviceCmd.getDeviceDetails, h -> c.getDeviceDetail(5, 1, h)).result).getDeviceDetails();
		assertEquals(CAM3_FOUR_CHANNELS, d.getDeviceId());
		assertEquals(4, d.getChannelNum());
		assertEquals("VK-CAM-0003", d.getSn());

		assertEquals(0, code(DeviceCmd.setOrientation, h -> c.setOrientation(5, 1, Orientation.turn180, h)));
		// A second connection to the same camera reads back the orientation set through the first,
		// so the setting is stored in the camera, not in the Connection object.
		Connection other = new Connection(CAM3_FOUR_CHANNELS);
		GetOrientaionResult o = (GetOrientaionResult) call(DeviceCmd.getOrientation, h -> other.getOrientation(5, 1, h)).result;
		assertEquals(Orientation.turn180, o.getOrientation());
		other.destroy(0, null);

		assertEquals(0, code(DeviceCmd.ptzCtrl, h -> c.ptzCtrl(5, 1, PTZ.LEFT, h)));
		assertEquals(0, code(DeviceCmd.setChannel, h -> c.setChannel(5, new int[] { 1, 2, 3, 4 }, h)));
		// Channels 1 to 4 exist on this camera, so asking for 5 is sent and the camera answers -2.
		assertEquals(-2, code(DeviceCmd.setChannel, h -> c.setChannel(5, new int[] { 5 }, h)));

		try {
			// Taking the camera offline must fire the error listener and mark the connection down,
			// and the next call then fails with 1004.
			DanaDevSession.setOnline(CAM3_FOUR_CHANNELS, false);
			assertTrue(lost[0]);
			assertFalse(c.getConnectState().isConnected());
			assertEquals(1004, code(DeviceCmd.getDeviceDetails, h -> c.getDeviceDetail(5, 1, h)));
		} finally {
			// setOnline is called statically, so the camera is restored in finally to keep the
			// offline state from leaking into later tests.
			DanaDevSession.setOnline(CAM3_FOUR_CHANNELS, true);
		}
		c.destroy(0, null);
	}

	@Test
	public void argumentChecksRefuseWithoutCallingTheCamera() throws Exception {
		// The offline camera ensures that any refusal below comes from checking the arguments, not
		// from the camera.
		Connection c = new Connection(CAM4_OFFLINE);
		Reply r = new Reply();
		assertFalse(c.startLiveVideo(5, 1, 0, (t, p, k, d) -> { }, r));
		// Frame rates 0 and 101, just outside the range, are both refused, as are quality values 0
		// and 101 below.
		assertFalse(c.startLiveVideo(5, 1, 101, r));
		assertFalse(c.setVideoQuality(5, 1, 0, r));
		assertFalse(c.setVideoQuality(5, 1, 101, r));
		// A repeated channel and an empty channel list are both refused before sending, as is
		// channel -1 below.
		assertFalse(c.setChannel(5, new int[] { 1, 2, 3, 4, 1 }, r));
		assertFalse(c.setChannel(5, new int[0], r));
		assertFalse(c.startLiveVideo(5, -1, 30, r));
		// The wait gives any stray reply time to arrive; r.result stays null, so no handler was
		// ever called.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, r.result);
	}
}
