/*
 * A stand-in for the vendor's native camera library and the cameras themselves.
 *
 * The cameras are those of the classpath resource /cameras.json (fields device_id, sn, device_type,
 * channel_num, online, lan, ip, netmask, p2p_port, version_api). Each camera's settings (video
 * quality, orientation, pan and tilt, channels) live in a static map by device id, so every session
 * of a camera sees them. setOnline switches a camera on or off, as unplugging it would.
 *
 * Return codes: 0 ok; 1004 the camera is offline or unknown; -2 an argument the camera refuses
 * (a channel outside 0..channel_num, a quality outside 1..100, an orientation outside 0..3, an
 * unknown PTZ direction, a missing receiver). Every camera call connects the session first when
 * it is not connected; the session error listener is told when the camera goes offline under a
 * connected session. A destroyed session connects again on its next call.
 *
 * Live video: one frame every 100 ms to the RawVideoReceiver, on a thread of its own, every 10th
 * (the first included) a key frame, liveType 0 (the decoder's stream index 3 is audio), desc the
 * ms since the stream started. Each frame's bytes:
 *   "VKF1" (4 ASCII bytes), width (2 bytes big-endian), height (2 bytes big-endian),
 *   R, G, B (1 byte each) of the frame's solid colour.
 * The size follows the camera's quality: below 30 320x240 (quality 9), 30 to 51 640x320 (30, the
 * default), 52 and above 1280x720 (52). The colour turns slowly round the hues.
 *
 * Live audio: 8 kHz mono 16-bit little-endian PCM, a 440 Hz tone, in 640-byte blocks every 40 ms
 * to the AudioReceiver or RawAudioReceiver (type 3, desc the ms since the start), on a thread of
 * its own. Talk-back data is accepted between startTalkBack and stopTalkBack; talkBackReceived
 * counts the bytes a camera accepted, videoQuality tells its current quality, sessionCount how
 * many sessions are connected to it.
 *
 * Accepted without a visible effect: PTZ moves and channel settings are only kept; getMrl gives
 * an RTSP address that nothing serves; the device details carry a fixed ROM version (1.0.0) and
 * fixed SD card figures (8 GiB, 6 GiB free).
 */
package com.velravik.video.jni;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DanaDevSession {

	private static final int OK = 0;
	private static final int ERR_BAD_ARGUMENT = -2;
	private static final int ERR_OFFLINE = 1004;

	private static final int VIDEO_STREAM = 0;
	private static final int AUDIO_STREAM = 3;
	private static final int DEFAULT_QUALITY = 30;

	private static final int SAMPLE_RATE = 8000;
	private static final int AUDIO_BLOCK = 640;
	private static final double TONE_HZ = 440;

	private static final Map<String, Camera> CAMERAS = loadCameras();

	private final String deviceId;
	private final Camera camera;

	private boolean connected;
	private long startTime;
	private volatile long totalSize;
	private volatile boolean talking;
	private SessionErrorListener errorListener;
	private Stream video;
	private Stream audio;

	public DanaDevSession(String deviceId) {
		this.deviceId = deviceId;
		this.camera = deviceId == null ? null : CAMERAS.get(deviceId);
	}

	public enum State {
		idle
	}

	public static class LocalDeviceInfo {
		public String deviceId;
		public int channelNum;
		public int deviceType;
		public String ip;
		public String netmask;
		public int p2pPort;
		public String sn;
		public int versionApi;
	}

	public static class ConnectInfo {
		/** Whether the session is connected. */
		public boolean state;
		/** Bytes per second received since the connection started. */
		public int avgFlowSize;
		/** When the connection started, ms since the epoch. */
		public long startTime;
		/** Bytes received since the connection started. */
		public long totalSize;
		public int ttl;
	}

	public static class VideoInfo {
		public int quality;
	}

	public static class DeviceBaseInfo {
		public int apiVersion;
		public int channelNum;
		public String deviceId;
		public int deviceType;
		public String name;
		public String romVersion;
		public long sdcardFree;
		public long sdcardSize;
		public String sn;
	}

	public static class Orientation {
		public int orientaion;
	}

	public interface AudioReceiver {
		void onReceiveAudio(byte[] content);
	}

	public interface RawAudioReceiver {
		void onReceive(int type, long desc, byte[] content);
	}

	public interface RawVideoReceiver {
		void onReceive(int liveType, long desc, boolean isKeyFrame, byte[] content);
	}

	public interface SessionErrorListener {
		void onSessionError();
	}

	/** The cameras here need no account. */
	public static void init(String userId, String userPass) {
	}

	public static void uninit() {
	}

	/** The cameras here are reached on every network. */
	public static void checkNetworkTypes() {
	}

	public static void setCheckNetState(State state) {
	}

	/**
	 * The online cameras marked lan, in the order of /cameras.json.
	 */
	public static List<LocalDeviceInfo> searchLanDevice() {
		List<LocalDeviceInfo> list = new ArrayList<LocalDeviceInfo>();
		for (Camera c : CAMERAS.values()) {
			if (c.lan && c.isOnline()) {
				LocalDeviceInfo info = new LocalDeviceInfo();
				info.deviceId = c.device_id;
				info.channelNum = c.channel_num;
				info.deviceType = c.device_type;
				info.ip = c.ip;
				info.netmask = c.netmask;
				info.p2pPort = c.p2p_port;
				info.sn = c.sn;
				info.versionApi = c.version_api;
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Switches a camera on or off. Sessions connected to a camera going off lose their streams
	 * and talk-back, and their session error listeners are told, on the calling thread.
	 *
	 * @return false for an unknown camera
	 */
	public static boolean setOnline(String deviceId, boolean online) {
		Camera c = deviceId == null ? null : CAMERAS.get(deviceId);
		if (c == null) {
			return false;
		}
		List<DanaDevSession> dropped = new ArrayList<DanaDevSession>();
		synchronized (c) {
			c.online = online;
			if (!online) {
				dropped.addAll(c.sessions);
				c.sessions.clear();
			}
		}
		for (DanaDevSession s : dropped) {
			SessionErrorListener listener = s.drop();
			if (listener != null) {
				listener.onSessionError();
			}
		}
		return true;
	}

	public synchronized int connect() {
		if (camera == null) {
			return ERR_OFFLINE;
		}
		synchronized (camera) {
			if (!camera.online) {
				return ERR_OFFLINE;
			}
			if (!connected) {
				connected = true;
				startTime = System.currentTimeMillis();
				totalSize = 0;
				camera.sessions.add(this);
			}
		}
		return OK;
	}

	public synchronized void setSessionErrorListener(SessionErrorListener listener) {
		errorListener = listener;
	}

	public void destroySessionNow() {
		drop();
		if (camera != null) {
			synchronized (camera) {
				camera.sessions.remove(this);
			}
		}
	}

	/** Ends the connection and its streams; returns the listener to tell, if it was connected. */
	private synchronized SessionErrorListener drop() {
		stopStream(video);
		stopStream(audio);
		video = null;
		audio = null;
		talking = false;
		boolean was = connected;
		connected = false;
		return was ? errorListener : null;
	}

	public synchronized int getConnectState(ConnectInfo info) {
		if (camera == null) {
			return ERR_OFFLINE;
		}
		if (info == null) {
			return ERR_BAD_ARGUMENT;
		}
		info.state = connected;
		info.startTime = connected ? startTime : 0;
		info.totalSize = connected ? totalSize : 0;
		long ms = System.currentTimeMillis() - startTime;
		info.avgFlowSize = connected && ms > 0 ? (int) (totalSize * 1000 / ms) : 0;
		info.ttl = 64;
		return OK;
	}

	/**
	 * The camera's RTSP address, or null for an unknown camera.
	 */
	public String getMrl() {
		if (camera == null) {
			return null;
		}
		return "rtsp://" + camera.ip + ":" + camera.p2p_port + "/" + deviceId;
	}

	public synchronized int startLiveVideoByRtsp(int channel, VideoInfo info) {
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		return takeQuality(info);
	}

	public synchronized int startLiveVideoByRaw(int channel, VideoInfo info, final RawVideoReceiver receiver) {
		if (receiver == null) {
			return ERR_BAD_ARGUMENT;
		}
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		ret = takeQuality(info);
		if (ret != OK) {
			return ret;
		}
		stopStream(video);
		final int hue = Math.abs(deviceId.hashCode()) % 360;
		video = new Stream("camera-video-" + deviceId, 100) {
			@Override
			void tick(long n) {
				byte[] frame = frame(camera.quality, (hue + (int) n * 2) % 360);
				totalSize += frame.length;
				receiver.onReceive(VIDEO_STREAM, n * 100, n % 10 == 0, frame);
			}
		};
		video.start();
		return OK;
	}

	public synchronized int stopLiveVideo(int channel) {
		stopStream(video);
		video = null;
		return OK;
	}

	public synchronized int setChannel(int channel, int[] channels) {
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		if (channels == null || channels.length == 0) {
			return ERR_BAD_ARGUMENT;
		}
		for (int ch : channels) {
			if (ch < 1 || ch > camera.channel_num) {
				return ERR_BAD_ARGUMENT;
			}
		}
		synchronized (camera) {
			camera.channels = channels.clone();
		}
		return OK;
	}

	public synchronized int startLiveAudio(int channel, final AudioReceiver receiver) {
		if (receiver == null) {
			return ERR_BAD_ARGUMENT;
		}
		return startLiveAudio(channel, new RawAudioReceiver() {
			@Override
			public void onReceive(int type, long desc, byte[] data) {
				receiver.onReceiveAudio(data);
			}
		});
	}

	public synchronized int startLiveAudio(int channel, final RawAudioReceiver receiver) {
		if (receiver == null) {
			return ERR_BAD_ARGUMENT;
		}
		return startAudio(channel, new Stream("camera-audio-" + deviceId, 40) {
			private final Tone tone = new Tone();

			@Override
			void tick(long n) {
				byte[] block = tone.next();
				totalSize += block.length;
				receiver.onReceive(AUDIO_STREAM, n * 40, block);
			}
		});
	}

	private int startAudio(int channel, Stream stream) {
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		stopStream(audio);
		audio = stream;
		audio.start();
		return OK;
	}

	public synchronized int stopLiveAudio(int channel) {
		stopStream(audio);
		audio = null;
		return OK;
	}

	/**
	 * One step of pan (LEFT 3, RIGHT 4) or tilt (UP 1, DOWN 2).
	 */
	public synchronized int ptzCtrl(int channel, int ptz) {
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		synchronized (camera) {
			switch (ptz) {
			case 1:
				camera.tilt++;
				break;
			case 2:
				camera.tilt--;
				break;
			case 3:
				camera.pan--;
				break;
			case 4:
				camera.pan++;
				break;
			default:
				return ERR_BAD_ARGUMENT;
			}
		}
		return OK;
	}

	public synchronized int startTalkBack(int channel) {
		int ret = open(channel);
		if (ret == OK) {
			talking = true;
		}
		return ret;
	}

	/**
	 * @return true while talk-back is on and the data is not empty
	 */
	public boolean sendTalkBackData(int channel, byte[] content) {
		boolean ok = talking && content != null && content.length > 0;
		if (ok) {
			camera.talkBackBytes.addAndGet(content.length);
		}
		return ok;
	}

	/** Bytes of talk-back the camera has accepted so far, -1 for an unknown camera. */
	public static long talkBackReceived(String deviceId) {
		Camera c = deviceId == null ? null : CAMERAS.get(deviceId);
		return c == null ? -1 : c.talkBackBytes.get();
	}

	/** Sessions connected to the camera now, -1 for an unknown camera. */
	public static int sessionCount(String deviceId) {
		Camera c = deviceId == null ? null : CAMERAS.get(deviceId);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			return c.sessions.size();
		}
	}

	/** The camera's current video quality, -1 for an unknown camera. */
	public static int videoQuality(String deviceId) {
		Camera c = deviceId == null ? null : CAMERAS.get(deviceId);
		return c == null ? -1 : c.quality;
	}

	public synchronized int stopTalkBack(int channel) {
		talking = false;
		return OK;
	}

	public synchronized int getDeviceBaseinfo(int channel, DeviceBaseInfo info) {
		if (info == null) {
			return ERR_BAD_ARGUMENT;
		}
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		info.apiVersion = camera.version_api;
		info.channelNum = camera.channel_num;
		info.deviceId = camera.device_id;
		info.deviceType = camera.device_type;
		info.name = camera.sn;
		info.romVersion = "1.0.0";
		info.sdcardSize = 8L * 1024 * 1024 * 1024;
		info.sdcardFree = 6L * 1024 * 1024 * 1024;
		info.sn = camera.sn;
		return OK;
	}

	public synchronized int setVideoQuality(int channel, int quality) {
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		if (quality < 1 || quality > 100) {
			return ERR_BAD_ARGUMENT;
		}
		camera.quality = quality;
		return OK;
	}

	public synchronized int getOrientation(int channel, Orientation orientation) {
		if (orientation == null) {
			return ERR_BAD_ARGUMENT;
		}
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		synchronized (camera) {
			orientation.orientaion = camera.orientation;
		}
		return OK;
	}

	public synchronized int setOrientation(int channel, Orientation orientation) {
		if (orientation == null || orientation.orientaion < 0 || orientation.orientaion > 3) {
			return ERR_BAD_ARGUMENT;
		}
		int ret = open(channel);
		if (ret != OK) {
			return ret;
		}
		synchronized (camera) {
			camera.orientation = orientation.orientaion;
		}
		return OK;
	}

	/** Connects if need be and checks the channel. */
	private int open(int channel) {
		int ret = connect();
		if (ret != OK) {
			return ret;
		}
		if (channel < 0 || channel > camera.channel_num) {
			return ERR_BAD_ARGUMENT;
		}
		return OK;
	}

	private int takeQuality(VideoInfo info) {
		if (info != null) {
			if (info.quality < 1 || info.quality > 100) {
				return ERR_BAD_ARGUMENT;
			}
			camera.quality = info.quality;
		}
		return OK;
	}

	private static void stopStream(Stream stream) {
		if (stream != null) {
			stream.finish();
		}
	}

	static byte[] frame(int quality, int hue) {
		int width = quality < 30 ? 320 : quality < 52 ? 640 : 1280;
		int height = quality < 30 ? 240 : quality < 52 ? 320 : 720;
		int[] rgb = hueToRgb(hue);
		return new byte[] { 'V', 'K', 'F', '1', (byte) (width >> 8), (byte) width, (byte) (height >> 8),
				(byte) height, (byte) rgb[0], (byte) rgb[1], (byte) rgb[2] };
	}

	/** Full saturation, value 200 of 255. */
	private static int[] hueToRgb(int hue) {
		int v = 200;
		int x = v * (60 - Math.abs(hue % 120 - 60)) / 60;
		switch (hue / 60) {
		case 0:
			return new int[] { v, x, 0 };
		case 1:
			return new int[] { x, v, 0 };
		case 2:
			return new int[] { 0, v, x };
		case 3:
			return new int[] { 0, x, v };
		case 4:
			return new int[] { x, 0, v };
		default:
			return new int[] { v, 0, x };
		}
	}

	/** The camera's microphone: a steady tone. */
	private static class Tone {
		private long sample;

		byte[] next() {
			byte[] block = new byte[AUDIO_BLOCK];
			for (int i = 0; i < block.length; i += 2) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * sample++ / SAMPLE_RATE));
				block[i] = (byte) s;
				block[i + 1] = (byte) (s >> 8);
			}
			return block;
		}
	}

	/** Calls tick(0), tick(1), ... every periodMs on a thread of its own until finish. */
	private abstract static class Stream extends Thread {
		private final long periodMs;
		private volatile boolean running = true;

		Stream(String name, long periodMs) {
			super(name);
			this.periodMs = periodMs;
			setDaemon(true);
		}

		abstract void tick(long n);

		void finish() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			for (long n = 0; running; n++) {
				tick(n);
				long wait = start + (n + 1) * periodMs - System.currentTimeMillis();
				try {
					if (wait > 0) {
						Thread.sleep(wait);
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** One camera of /cameras.json and its current settings. */
	private static class Camera {
		String device_id;
		String sn;
		int device_type;
		int channel_num;
		boolean online;
		boolean lan;
		String ip;
		String netmask;
		int p2p_port;
		int version_api;

		transient volatile int quality = DEFAULT_QUALITY;
		transient int orientation;
		transient int pan;
		transient int tilt;
		transient int[] channels = { 1 };
		transient java.util.concurrent.atomic.AtomicLong talkBackBytes = new java.util.concurrent.atomic.AtomicLong();
		transient Set<DanaDevSession> sessions = new LinkedHashSet<DanaDevSession>();

		synchronized boolean isOnline() {
			return online;
		}
	}

	private static Map<String, Camera> loadCameras() {
		Map<String, Camera> map = new LinkedHashMap<String, Camera>();
		InputStream in = DanaDevSession.class.getResourceAsStream("/cameras.json");
		if (in == null) {
			return map;
		}
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			List<Camera> list = new Gson().fromJson(reader, new TypeToken<List<Camera>>() {
			}.getType());
			reader.close();
			if (list != null) {
				for (Camera c : list) {
					if (c.device_id != null) {
						map.put(c.device_id, c);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("/cameras.json: " + e, e);
		}
		return map;
	}
}
