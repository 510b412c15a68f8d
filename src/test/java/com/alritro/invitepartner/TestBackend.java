package com.alritro.invitepartner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import cn.alritro.net.task.AsyncBaseTask;

import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in once for the test JVM and points the app at it.
 */
public final class TestBackend {

	private static Object settledFor;

	public static Backend start() {
		BaseTask.hostValue_Sec = "http://app.example/api/v1/";
		if (settledFor != RuntimeEnvironment.getApplication()) {
			settledFor = RuntimeEnvironment.getApplication();
			settleEarlierTests();
		}
		return Backend.start();
	}

	/**
	 * Lets the requests an earlier test left running answer now, at this test's first use of the
	 * backend: later, their callbacks would write that test's login over this one's (LoginHelp
	 * keeps it in statics).
	 */
	private static void settleEarlierTests() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Class<?> outer = t.getClass().getEnclosingClass();
			if (outer != null && outer.getName().equals(AsyncBaseTask.class.getName())) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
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
