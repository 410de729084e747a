/*
 * Checked exception carrying an ExceptionType that handlers branch on; toString puts the type
 * before the message, e.g. HttpException(server): HTTP 503 for a 503 reply.
 */
package com.velravik.video.sdk.http.exception;

/**
 * Why a platform request failed.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ExceptionType {
		/** The platform could not be reached: no connection, refused, timed out or cut off. */
		net,
		/** The platform answered with an HTTP status of 500 or more. */
		server,
		/** Any other failure: another non-2xx status, a reply that is not the expected JSON, or a request that could not be written. */
		client
	}

	/**
	 * Final, fixed by whichever constructor ran; both take the type first.
	 */
	private final ExceptionType type;

	public HttpException(ExceptionType type, String message) {
		super(message);
		this.type = type;
	}

	public HttpException(ExceptionType type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public ExceptionType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "HttpException(" + type + "): " + getMessage();
	}
}
