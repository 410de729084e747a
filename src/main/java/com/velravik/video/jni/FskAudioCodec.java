/*
 * Packs Wi-Fi settings into a byte payload and hands it to a native encoder from the FskAudioCodec
 * library, which is loaded once when the class initializes. Each instance runs native init on
 * construction and uninit when finalized. Bytes to be decoded go to native decode, while
 * identifyCallback turns a byte result into a String for the registered listener.
 */
package com.velravik.video.jni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class FskAudioCodec {

	static {
		System.loadLibrary("FskAudioCodec");
	}

	private OnIdentifiedListener listener;

	public FskAudioCodec() {
		init();
	}

	public byte[] encode(String ssid, String enctype, String password, boolean isDhcp, String ip, String subnetMask, String gateWay, String mainDns, String secDns, String id) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The leading byte selects the addressing mode: 1 for DHCP, 3 when five static IPv4
		// addresses follow.
		int sub = isDhcp ? 0x01 : 3;

		try {
			baos.write(sub);

			// getEnctype maps the capability text to a single code; for example, "[WPA2-PSK-CCMP]"
			// gives 6.
			baos.write(getEnctype(enctype));

			// write(int) keeps only the low 8 bits, so each length takes one byte ahead of the
			// default-charset bytes it counts.
			baos.write(ssid.getBytes().length);
			baos.write(ssid.getBytes());

			baos.write(password.getBytes().length);
			baos.write(password.getBytes());

			if (!isDhcp) {
				// Each address adds its raw bytes in network order, four per IPv4 address.
				baos.write(InetAddress.getByName(ip).getAddress());
				baos.write(InetAddress.getByName(subnetMask).getAddress());
				baos.write(InetAddress.getByName(gateWay).getAddress());
				baos.write(InetAddress.getByName(mainDns).getAddress());
				baos.write(InetAddress.getByName(secDns).getAddress());
			}

			// Two zero bytes close the payload.
			baos.write(00);
			baos.write(00);
		} catch (IOException e) {
			// An address that does not resolve leaves the payload short: no sound is made for it.
			e.printStackTrace();
			return null;
		}

		return encode(baos.toByteArray());
	}

	public byte[] encode() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Here a single zero byte is the whole payload.
		baos.write(00);
		return encode(baos.toByteArray());
	}

	public native void decode(byte[] inData);

	public native int saveAsWavFile(String path, byte[] data);

	private native byte[] encode(byte[] inData);

	private native void init();

	private native void uninit();

	public static final int WIFI_ENCTYPE_INVALID = 0;// 无效
	public static final int WIFI_ENCTYPE_NONE = 1;// 无加密，无密码

	public static final int WIFI_ENCTYPE_WEP = 2;
	public static final int WIFI_ENCTYPE_WPA_TKIP = 3;
	public static final int WIFI_ENCTYPE_WPA_AES = 4;
	public static final int WIFI_ENCTYPE_WPA2_TKIP = 5;
	public static final int WIFI_ENCTYPE_WPA2_AES = 6;

	public interface OnIdentifiedListener {
		public void identifiedListener(String result);
	}

	public void setOnIdentifiedListener(OnIdentifiedListener onIdentifiedListener) {
		this.listener = onIdentifiedListener;
	}

	/**
	 * 监听解码回调
	 * 
	 * @param result
	 */
	public void identifyCallback(byte[] result) {

		// Without a listener the result is dropped; the bytes become a String in the platform
		// default charset.
		if (listener != null) {
			listener.identifiedListener(new String(result));
		}
	}

	private byte[] getIpByte(String ip) {
		byte[] b = null;
		if (ip.length() >= 7 && ip.contains(".")) {
			String[] add = ip.split("\\.");
			b = new byte[] { (byte) (Integer.parseInt(add[0]) & 0xff), (byte) (Integer.parseInt(add[1]) & 0xff), (byte) (Integer.parseInt(add[2]) & 0xff), (byte) (Integer.parseInt(add[3]) & 0xff) };
		} else {
			b = new byte[4];
		}
		return b;
	}

	private static int inetAddressToInt(InetAddress inetAddr) throws IllegalArgumentException {
		byte[] addr = inetAddr.getAddress();
		if (addr.length != 4) {
			throw new IllegalArgumentException("Not an IPv4 address");
		}
		return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
	}

	private static String IntToString(int ip) {
		// Reverses inetAddressToInt by reading the lowest byte first, so 0x0201A8C0 prints as
		// 192.168.1.2.
		StringBuilder sb = new StringBuilder(String.valueOf(ip & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 8) & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 16) & 0xff));
		sb.append('.');
		sb.append(String.valueOf((ip >> 24) & 0xff));
		return sb.toString();
	}

	private int getEnctype(String capabilities) {
		// The checks run from most to least specific. Every WPA2 string also contains WPA, and
		// "WPA2-PSK-TKIP+CCMP" contains "WPA2-PSK-TKIP", so reordering would pick the wrong code.
		// Null capabilities default to WPA2 AES.
		int enctype = WIFI_ENCTYPE_INVALID;
		if (capabilities == null) {
			enctype = WIFI_ENCTYPE_WPA2_AES;
		} else {
			String buf = capabilities.toUpperCase();
			if (buf.contains("WPA2-PSK-CCMP") || buf.contains("WPA2-PSK-TKIP+CCMP") || buf.contains("WPA2-PSK-CCMP+TKIP")) {
				enctype = WIFI_ENCTYPE_WPA2_AES;
			} else if (buf.contains("WPA2-PSK-TKIP")) {
				enctype = WIFI_ENCTYPE_WPA2_TKIP;
			} else if (buf.contains("WPA2")) {
				enctype = WIFI_ENCTYPE_WPA2_AES;
			} else if (buf.contains("WPA-PSK-CCMP") || buf.contains("WPA-PSK-TKIP+CCMP") || buf.contains("WPA-PSK-CCMP+TKIP")) {
				enctype = WIFI_ENCTYPE_WPA_AES;
			} else if (buf.contains("WPA-PSK-TKIP")) {
				enctype = WIFI_ENCTYPE_WPA_TKIP;
			} else if (buf.contains("WPA")) {
				enctype = WIFI_ENCTYPE_WPA_AES;
			} else if (buf.contains("WEP")) {
				enctype = WIFI_ENCTYPE_WEP;
			} else {
				// Text that names neither WPA nor WEP counts as an open network.
				enctype = WIFI_ENCTYPE_NONE;
			}
		}

		return enctype;
	}

	@Override
	protected void finalize() throws Throwable {
		// Pairs with the init() call in the constructor, and runs before the superclass finalizer.
		uninit();
		super.finalize();
	}
}
