package com.velravik.video.sdk.http.response;

/**
 * The platform's answer to one request: the HTTP status and the text of the body.
 */
public class Response {

	private final int statusCode;
	private final String body;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
