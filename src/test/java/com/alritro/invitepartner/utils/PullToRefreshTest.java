/*
 * Checks PullToRefresh wrapped around a ListView. A pull that opens the content past the refresh
 * bar's height and is then released calls the update handle once and stays in the update state
 * until endUpdate, after which it closes. Touches go through dispatchTouchEvent so the view's own
 * interception runs.
 */
package com.alritro.invitepartner.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alritro.invitepartner.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private static void touch(PullToRefresh view, int action, long time, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 50, y, 0));
	}

	private Activity activity;
	private PullToRefresh pull;
	private int updates;
	private int bar;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pull = new PullToRefresh(activity);
		pull.addView(new ListView(activity));
		activity.setContentView(pull);
		// The handle only counts calls, so a second update from the same pull would show up as 2.
		pull.setUpdateHandle(() -> updates++);
		shadowOf(Looper.getMainLooper()).idle();
		bar = activity.getResources().getDimensionPixelSize(R.dimen.thepullRefrshHeight);
	}

	@Test
	public void pullPastTheBarAndReleaseUpdatesOnceUntilEndUpdate() {
		// The content follows half the finger's travel: 3 bars of travel pull it 1.5 bars down.
		touch(pull, MotionEvent.ACTION_DOWN, 0, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 500, 10 + 3 * bar);
		touch(pull, MotionEvent.ACTION_UP, 1000, 10 + 3 * bar);
		assertEquals(1, updates);
		assertEquals(PullToRefresh.STATE_UPDATE, pull.getMyState());

		// Two seconds of looper time show that the update state does not end by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PullToRefresh.STATE_UPDATE, pull.getMyState());
		pull.endUpdate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PullToRefresh.STATE_CLOSE, pull.getMyState());
		assertEquals(1, updates);
	}

	/** A slow pull, one pixel per move after the touch slop, still opens past the bar and updates. */
	@Test
	public void aSlowPullOfOnePixelMovesUpdates() {
		// The first move clears the touch slop by one pixel, and each following move adds one
		// pixel and one millisecond, so the finger travels slop + 1 + 3 bars in all.
		int y = 10 + ViewConfiguration.get(activity).getScaledTouchSlop() + 1;

		touch(pull, MotionEvent.ACTION_DOWN, 0, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 10, y);
		for (int i = 1; i <= 3 * bar; i++) {
			touch(pull, MotionEvent.ACTION_MOVE, 10 + i, y + i);
		}
		touch(pull, MotionEvent.ACTION_UP, 20 + 3 * bar, y + 3 * bar);
		assertEquals(1, updates);
		assertEquals(PullToRefresh.STATE_UPDATE, pull.getMyState());
	}
}
