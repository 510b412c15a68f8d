package com.alritro.invitepartner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in once for the test JVM and points the app at it.
 */
public final class TestBackend {

	public static Backend start() {
		BaseTask.hostValue_Sec = "http://app.example/api/v1/";
		return Backend.start();
	}

	/** Runs the main looper until the condition holds (a task's callback has run), 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
