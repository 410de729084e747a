/*
 * Mutable holder read by VelravikHttpClient.execute; the method starts as Post and the entity as
 * null, which execute rejects as a client error until addEntity sets one.
 */
package com.velravik.video.sdk.http.request;

import com.velravik.video.sdk.http.request.param.HttpMethod;
import com.velravik.video.sdk.http.request.param.HttpParam;

/**
 * One request to the platform: its method and the entity sent as its body.
 */
public class Request {

	private HttpMethod method = HttpMethod.Post;
	private HttpParam entity;

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * Sets the entity; a second call replaces the first.
	 */
	public void addEntity(HttpParam entity) {
		this.entity = entity;
	}

	public HttpParam getEntity() {
		return entity;
	}
}
