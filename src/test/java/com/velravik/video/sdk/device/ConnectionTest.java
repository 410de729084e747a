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
import com.velravik.video.sdk.device.entity.LanDeviceInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	static final String CAM1 = "A1B2C3D4E5F60718293A4B5C6D7E8F01";
	static final String CAM2 = "A1B2C3D4E5F60718293A4B5C6D7E8F02";
	static final String CAM3_FOUR_CHANNELS = "A1B2C3D4E5F60718293A4B5C6D7E8F03";
	static final String CAM4_OFFLINE = "A1B2C3D4E5F60718293A4B5C6D7E8F04";

	/** Keeps the one answer of a call; it must come on the main thread. */
	static class Reply implements DeviceResultHandler {
		DeviceResult result;
		int code = Integer.MIN_VALUE;

		public void onSuccess(DeviceResult r) { done(r, 0); }
		public void onFailure(DeviceResult r, int c) { done(r, c); }

		void done(DeviceResult r, int c) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			result = r;
			code = c;
		}
	}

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
		assertEquals(5, r.result.getRequestId());
		return r;
	}

	static int code(DeviceCmd cmd, Call c) throws InterruptedException {
		return call(cmd, c).code;
	}

	@Before
	public void setUp() {
		Velravik.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void lanSearchListsTheLanCameras() throws Exception {
		Reply r = call(DeviceCmd.searchLanDevice, h -> Connection.searchLanDevice(5, h));
		List<String> ids = new ArrayList<>();
		for (LanDeviceInfo d : ((SearchLanDeviceResult) r.result).getDeviceList()) ids.add(d.getDeviceId());
		assertEquals(Arrays.asList(CAM1, CAM2), ids);
	}

	@Test
	public void liveVideoReachesTheRawReceiverAndRestartsAfterDestroy() throws Exception {
		Connection c = new Connection(CAM1);
		List<byte[]> frames = new CopyOnWriteArrayList<>();
		List<Boolean> keys = new CopyOnWriteArrayList<>();
		List<Integer> types = new CopyOnWriteArrayList<>();
		Connection.RawLiveVideoReceiver receiver = (type, time, key, data) -> {
			types.add(type);
			frames.add(data);
			keys.add(key);
		};
		assertEquals(0, code(DeviceCmd.startLiveVideo, h -> c.startLiveVideo(5, 1, 30, receiver, h)));
		await(() -> frames.size() >= 11);
		byte[] f = frames.get(0);
		assertEquals("VKF1", new String(f, 0, 4, "US-ASCII"));
		assertEquals(640, (f[4] & 0xff) << 8 | (f[5] & 0xff));
		assertEquals(320, (f[6] & 0xff) << 8 | (f[7] & 0xff));
		assertEquals(Arrays.asList(true, false), keys.subList(0, 2));
		assertTrue(keys.get(10));
		assertEquals(Integer.valueOf(0), types.get(0));

		assertEquals(0, code(DeviceCmd.setVideoQuality, h -> c.setVideoQuality(5, 1, 52, h)));
		int seen = frames.size();
		await(() -> frames.size() > seen + 1);
		assertEquals(1280, (frames.get(frames.size() - 1)[4] & 0xff) << 8 | (frames.get(frames.size() - 1)[5] & 0xff));
		assertTrue(c.getConnectState().isConnected());

		assertEquals(0, code(DeviceCmd.stopLiveVideo, h -> c.stopLiveVideo(5, 1, h)));
		assertEquals(0, code(DeviceCmd.destroy, h -> c.destroy(5, h)));
		assertFalse(c.getConnectState().isConnected());
		frames.clear();
		assertEquals(0, code(DeviceCmd.startLiveVideo, h -> c.startLiveVideo(5, 1, 9, receiver, h)));
		await(() -> !frames.isEmpty());
		assertEquals(320, (frames.get(0)[4] & 0xff) << 8 | (frames.get(0)[5] & 0xff));
		c.destroy(0, null);
	}

	@Test
	public void offlineOrUnknownCameraFailsWith1004() throws Exception {
		Connection off = new Connection(CAM4_OFFLINE);
		assertEquals(1004, code(DeviceCmd.startLiveVideo, h -> off.startLiveVideo(5, 1, 30, (t, p, k, d) -> { }, h)));
		assertEquals(1004, code(DeviceCmd.connect, h -> off.connect(5, h)));
		assertEquals(1004, code(DeviceCmd.connect, h -> new Connection("FFFF").connect(5, h)));
	}

	@Test
	public void audioAndTalkBackStartAndStop() throws Exception {
		Connection c = new Connection(CAM2);
		List<byte[]> blocks = new CopyOnWriteArrayList<>();
		assertEquals(0, code(DeviceCmd.startLiveAudio, h -> c.startLiveAudio(5, 1, blocks::add, h)));
		await(() -> blocks.size() >= 2);
		assertEquals(640, blocks.get(0).length);
		assertEquals(0, code(DeviceCmd.stopLiveAudio, h -> c.stopLiveAudio(5, 1, h)));

		List<Integer> rawTypes = new CopyOnWriteArrayList<>();
		Connection.RawLiveAudioReceiver raw = (type, time, data) -> rawTypes.add(type);
		assertEquals(0, code(DeviceCmd.startLiveAudio, h -> c.startLiveAudio(5, 1, raw, h)));
		await(() -> !rawTypes.isEmpty());
		assertEquals(0, code(DeviceCmd.stopLiveAudio, h -> c.stopLiveAudio(5, 1, h)));

		byte[] pcm = new byte[640];
		assertFalse(c.sendTalkBackData(1, pcm));
		assertEquals(0, code(DeviceCmd.startTalkBack, h -> c.startTalkBack(5, 1, h)));
		assertTrue(c.sendTalkBackData(1, pcm));
		assertEquals(0, code(DeviceCmd.stopTalkBack, h -> c.stopTalkBack(5, 1, h)));
		assertFalse(c.sendTalkBackData(1, pcm));
		c.destroy(0, null);
	}

	@Test
	public void otherCallsAnswerFromTheCamera() throws Exception {
		Connection c = new Connection(CAM3_FOUR_CHANNELS);
		boolean[] lost = new boolean[1];
		assertFalse(c.getConnectState().isConnected());
		assertEquals(0, code(DeviceCmd.connect, h -> c.connect(5, h)));
		c.setConnectionErrorListener(() -> lost[0] = true);
		assertTrue(c.getConnectState().isConnected());
		assertTrue(c.getRtspUrl().startsWith("rtsp://127.0.0.1:"));

		DeviceDetails d = ((GetDeviceDetailsResult) call(DeviceCmd.getDeviceDetails, h -> c.getDeviceDetail(5, 1, h)).result).getDeviceDetails();
		assertEquals(CAM3_FOUR_CHANNELS, d.getDeviceId());
		assertEquals(4, d.getChannelNum());
		assertEquals("VK-CAM-0003", d.getSn());

		assertEquals(0, code(DeviceCmd.setOrientation, h -> c.setOrientation(5, 1, Orientation.turn180, h)));
		Connection other = new Connection(CAM3_FOUR_CHANNELS);
		GetOrientaionResult o = (GetOrientaionResult) call(DeviceCmd.getOrientation, h -> other.getOrientation(5, 1, h)).result;
		assertEquals(Orientation.turn180, o.getOrientation());
		other.destroy(0, null);

		assertEquals(0, code(DeviceCmd.ptzCtrl, h -> c.ptzCtrl(5, 1, PTZ.LEFT, h)));
		assertEquals(0, code(DeviceCmd.setChannel, h -> c.setChannel(5, new int[] { 1, 2, 3, 4 }, h)));
		assertEquals(-2, code(DeviceCmd.setChannel, h -> c.setChannel(5, new int[] { 5 }, h)));

		try {
			DanaDevSession.setOnline(CAM3_FOUR_CHANNELS, false);
			assertTrue(lost[0]);
			assertFalse(c.getConnectState().isConnected());
			assertEquals(1004, code(DeviceCmd.getDeviceDetails, h -> c.getDeviceDetail(5, 1, h)));
		} finally {
			DanaDevSession.setOnline(CAM3_FOUR_CHANNELS, true);
		}
		c.destroy(0, null);
	}

	@Test
	public void argumentChecksRefuseWithoutCallingTheCamera() throws Exception {
		Connection c = new Connection(CAM4_OFFLINE);
		Reply r = new Reply();
		assertFalse(c.startLiveVideo(5, 1, 0, (t, p, k, d) -> { }, r));
		assertFalse(c.startLiveVideo(5, 1, 101, r));
		assertFalse(c.setVideoQuality(5, 1, 0, r));
		assertFalse(c.setVideoQuality(5, 1, 101, r));
		assertFalse(c.setChannel(5, new int[] { 1, 2, 3, 4, 1 }, r));
		assertFalse(c.setChannel(5, new int[0], r));
		assertFalse(c.startLiveVideo(5, -1, 30, r));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, r.result);
	}
}
