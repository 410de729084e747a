/*
 * Performs one blocking HTTP exchange per execute call: it checks the configured address and the
 * entity, writes the entity as UTF-8 JSON with a fixed length, and returns the body of a 2xx
 * reply, turning every failure into one of the three HttpException types. The address is read once
 * at class load into a static final field, so a changed properties file needs a new process.
 */
package com.velravik.video.sdk.http;

import android.content.Context;

import com.velravik.video.sdk.http.data.Json;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.exception.HttpException.ExceptionType;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Sends platform requests: the entity as JSON in the body of an HTTP request (Content-Type
 * application/json) to the platform address, key platform.url of the classpath resource
 * /velravik.properties, read once.
 */
public class VelravikHttpClient {

	/**
	 * Null when the resource or key is missing, unreadable or blank; execute then fails each call
	 * as a client error rather than the class failing to load.
	 */
	private static final String PLATFORM_URL = readPlatformUrl();
	/**
	 * Milliseconds: 10 s to connect, 20 s per blocking read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private static VelravikHttpClient instance;

	private VelravikHttpClient() {
	}

	/**
	 * The one client of the application; it needs nothing from the context.
	 */
	public static synchronized VelravikHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new VelravikHttpClient();
		}
		return instance;
	}

	/**
	 * Sends the request and waits for the answer; call it off the main thread.
	 *
	 * @return the answer of a 2xx status
	 * @throws HttpException net when the platform cannot be reached or the exchange breaks off,
	 *             server for a status of 500 or more, client for any other status or a request that
	 *             cannot be sent
	 */
	public Response execute(Request request) throws HttpException {
		if (PLATFORM_URL == null) {
			throw new HttpException(ExceptionType.client, "platform.url is not set in /velravik.properties");
		}
		if (request.getEntity() == null) {
			throw new HttpException(ExceptionType.client, "request without entity");
		}
		// Serialised before connecting so the length for fixed-length streaming is known.
		byte[] body = Json.get().toJson(request.getEntity()).getBytes(StandardCharsets.UTF_8);
		URL url;
		try {
			url = new URL(PLATFORM_URL);
		} catch (MalformedURLException e) {
			throw new HttpException(ExceptionType.client, "bad platform.url: " + PLATFORM_URL, e);
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(request.getMethod().name().toUpperCase());
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body goes out with a Content-Length of body.length instead of being buffered
			// whole.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Example: 503 gives server, 404 gives client, and 204 goes on to read an empty body.
			int status = conn.getResponseCode();
			if (status >= 500) {
				throw new HttpException(ExceptionType.server, "HTTP " + status);
			}
			if (status < 200 || status >= 300) {
				throw new HttpException(ExceptionType.client, "HTTP " + status);
			}
			return new Response(read(conn.getInputStream()));
		} catch (IOException e) {
			throw new HttpException(ExceptionType.net, String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Collects the whole body in 4096-byte reads and decodes it as UTF-8 once at the end, so a
	 * multibyte character split between reads stays whole; the stream is closed on every path.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static String readPlatformUrl() {
		Properties p = new Properties();
		try {
			InputStream in = VelravikHttpClient.class.getResourceAsStream("/velravik.properties");
			if (in == null) {
				return null;
			}
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		String url = p.getProperty("platform.url");
		// Surrounding spaces are trimmed and a blank value counts as unset.
		return url == null || url.trim().isEmpty() ? null : url.trim();
	}
}
