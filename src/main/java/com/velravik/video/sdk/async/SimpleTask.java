/*
 * Fixes the parameter type to Object: execute passes an empty array through AsyncTask, and the
 * final varargs doInBackground ignores it and calls the no-argument one.
 */
package com.velravik.video.sdk.async;

/**
 * An AsyncTask without parameters: doInBackground on a background thread, onPostExecute with its
 * result on the main thread.
 */
public abstract class SimpleTask<T> extends AsyncTask<Object, Void, T> {

	protected abstract T doInBackground();

	@Override
	protected final T doInBackground(Object... params) {
		return doInBackground();
	}

	public final void execute() {
		super.execute();
	}
}
