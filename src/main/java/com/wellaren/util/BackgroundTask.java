package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute runs on the caller's thread, doInBackground on the one
 * background thread that all tasks share in turn, then onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	/**
	 * One thread, so tasks run strictly in the order execute was called. It is a daemon so it
	 * never keeps the process alive.
	 */
	private static final Executor BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Volatile because it is written on the caller's and main threads and polled from others.
	 */
	public volatile TaskStatus status = TaskStatus.PENDING;

	public final void execute() {
		status = TaskStatus.RUNNING;
		// Runs before the work is queued, so it always precedes doInBackground.
		onPreExecute();
		Handler main = new Handler(Looper.getMainLooper());
		BACKGROUND.execute(() -> {
			Object result = doInBackground();
			main.post(() -> {
				onPostExecute(result);
				// FINISHED is set only after onPostExecute has returned.
				status = TaskStatus.FINISHED;
			});
		});
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
