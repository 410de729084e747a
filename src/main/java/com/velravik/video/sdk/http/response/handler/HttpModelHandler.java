/*
 * Finds its model class once, in the constructor, from the type argument its subclass gave;
 * handleResponse parses the body into that class and calls onSuccess, and handleException forwards
 * a failure. HttpAsyncExecutor calls one of the two final entry points per request on the main
 * thread, so each request ends in exactly one of onSuccess or onFailure.
 */
package com.velravik.video.sdk.http.response.handler;

import com.velravik.video.sdk.http.data.Json;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.exception.HttpException.ExceptionType;
import com.velravik.video.sdk.http.response.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the outcome of a platform request. The reply is read into T, the type argument given
 * where the handler is subclassed, e.g. {@code new HttpModelHandler<BaseResponse>() { ... }}.
 */
public abstract class HttpModelHandler<T> {

	private final Class<T> modelClass;

	protected HttpModelHandler() {
		// A subclass without a type argument fails here, at construction, not when the reply
		// arrives.
		modelClass = findModelClass();
	}

	protected abstract void onSuccess(T data, Response res);

	/**
	 * @param res the answer when one was read (a reply that could not be read into T), else null
	 */
	protected abstract void onFailure(HttpException e, Response res);

	/**
	 * Reads the reply into T and passes it to onSuccess; a reply that is not JSON of that shape
	 * goes to onFailure as a client failure.
	 */
	public final void handleResponse(Response res) {
		T data;
		try {
			data = Json.get().toObject(res.getBody(), modelClass);
		} catch (RuntimeException e) {
			onFailure(new HttpException(ExceptionType.client, "unreadable reply: " + e.getMessage(), e), res);
			return;
		}
		// Gson returns null for an empty body, hence this separate case.
		if (data == null) {
			onFailure(new HttpException(ExceptionType.client, "empty reply"), res);
			return;
		}
		onSuccess(data, res);
	}

	public final void handleException(HttpException e, Response res) {
		onFailure(e, res);
	}

	@SuppressWarnings("unchecked")
	private Class<T> findModelClass() {
		Class<?> c = getClass();
		// Climbs to the class right below HttpModelHandler: for an anonymous subclass of A extends
		// HttpModelHandler<X>, c stops at A and X is read.
		while (c.getSuperclass() != HttpModelHandler.class) {
			c = c.getSuperclass();
		}
		Type type = c.getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			// An argument such as List<Foo> is cut to its raw class, List.
			if (arg instanceof ParameterizedType) {
				arg = ((ParameterizedType) arg).getRawType();
			}
			if (arg instanceof Class) {
				return (Class<T>) arg;
			}
		}
		throw new IllegalStateException(getClass().getName() + " does not name the model type of HttpModelHandler");
	}
}
