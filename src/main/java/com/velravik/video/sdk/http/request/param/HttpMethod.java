/*
 * Sole constant; the client sends its name upper-cased, POST.
 */
package com.velravik.video.sdk.http.request.param;

/**
 * HTTP method of a platform request.
 */
public enum HttpMethod {
	Post
}
