/*
 * Runs each task's doInBackground on one shared pool of daemon threads and hands the result to
 * onPostExecute through a Handler on the main looper; the static execute puts a plain Runnable on
 * the same pool with no main-thread step.
 */
package com.velravik.video.sdk.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Work on a background thread, then onPostExecute with its result on the main thread, from
 * whichever thread execute is called. Tasks run in parallel.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * A cached pool adds a thread whenever none is idle, so tasks never wait for each other.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "velravik-task");
			t.setDaemon(true);
			return t;
		}
	});

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				// If this throws, nothing is posted and onPostExecute never runs.
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}

	/**
	 * Runs the runnable on a background thread.
	 */
	public static void execute(Runnable runnable) {
		WORKERS.execute(runnable);
	}
}
