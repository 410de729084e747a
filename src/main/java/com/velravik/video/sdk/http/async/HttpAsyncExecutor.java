/*
 * Turns the blocking VelravikHttpClient into callbacks: execute queues a job on AsyncTask's shared
 * pool, the job runs the request and wraps either the Response or the failure in a Runnable, and
 * that one Runnable is posted to the main looper for the handler.
 */
package com.velravik.video.sdk.http.async;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.exception.HttpException.ExceptionType;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;

/**
 * Runs platform requests on background threads and calls their handlers on the main thread, from
 * whichever thread execute is called.
 */
public class HttpAsyncExecutor {

	private final VelravikHttpClient client;
	/**
	 * Bound to the main looper, so posting through it works from the worker threads.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpAsyncExecutor(VelravikHttpClient client) {
		this.client = client;
	}

	/**
	 * An executor over the application's client.
	 */
	public static HttpAsyncExecutor newInstance() {
		// Passes Velravik's stored context, which getInstance does not use, so a null context
		// before initialize does no harm here.
		return new HttpAsyncExecutor(VelravikHttpClient.getInstance(Velravik.getContext()));
	}

	public static HttpAsyncExecutor newInstance(VelravikHttpClient client) {
		return new HttpAsyncExecutor(client);
	}

	/**
	 * Sends the request; the handler later gets onSuccess with the reply read into its model, or
	 * onFailure (see HttpException.ExceptionType), on the main thread.
	 */
	public void execute(final Request request, final HttpModelHandler<?> handler) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Runnable callback;
				try {
					final Response res = client.execute(request);
					callback = new Runnable() {
						@Override
						public void run() {
							handler.handleResponse(res);
						}
					};
				} catch (final HttpException e) {
					callback = failure(handler, e);
				} catch (final RuntimeException e) {
					callback = failure(handler, new HttpException(ExceptionType.client, String.valueOf(e), e));
				}
				mainHandler.post(callback);
			}
		});
	}

	private static Runnable failure(final HttpModelHandler<?> handler, final HttpException e) {
		return new Runnable() {
			@Override
			public void run() {
				// No Response exists on this path, so onFailure gets null for it.
				handler.handleException(e, null);
			}
		};
	}
}
