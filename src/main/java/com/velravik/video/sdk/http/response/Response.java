/*
 * Immutable wrapper of a reply body already decoded as UTF-8 text.
 */
package com.velravik.video.sdk.http.response;

/**
 * The platform's answer to one request: the text of the body.
 */
public class Response {

	private final String body;

	public Response(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
