/*
 * Shares one Gson behind get for both request bodies and replies; a Gson instance is thread-safe,
 * so requests running in parallel can use it together.
 */
package com.velravik.video.sdk.http.data;

import com.google.gson.Gson;

/**
 * JSON of the platform requests and replies, over Gson: field names as they are, null fields left
 * out.
 */
public class Json {

	private static final Json INSTANCE = new Json();

	private final Gson gson = new Gson();

	public static Json get() {
		return INSTANCE;
	}

	/**
	 * @throws com.google.gson.JsonParseException when the text is not JSON of that shape
	 */
	public <T> T toObject(String json, Class<T> claxx) {
		return gson.fromJson(json, claxx);
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
