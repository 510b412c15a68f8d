/*
 * Drags a WheelView of four text items by exactly one row and checks the result. The next item
 * becomes current, one change from 1 to 2 is reported, and scrolling finishes once.
 */
package com.alritro.invitepartner.timecheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private static void touch(WheelView wheel, int action, long time, float y) {
		// All events share down time 0 and x 20, and only the event time, action and y vary; they
		// go straight to onTouchEvent, not through dispatch.
		wheel.onTouchEvent(MotionEvent.obtain(0, time, action, 20, y, 0));
	}

	@Test
	public void aDragOfOneRowUpSelectsTheNextItemAndReportsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		wheel.setAdapter(new StrericWheelAdapter(new String[] { "1月", "2月", "3月", "4月" }));
		wheel.setCurrentItem(1);
		activity.setContentView(wheel);
		// Idling the main looper lets the wheel be laid out before it is dragged.
		shadowOf(Looper.getMainLooper()).idle();
		List<int[]> changes = new ArrayList<int[]>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[] { oldValue, newValue }));
		int[] finished = { 0 };
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
			}

			public void onScrollingFinished(WheelView w) {
				finished[0]++;
			}
		});

		// This is one row's height in pixels, so moving the finger up by it should advance the
		// selection by exactly one item.
		int row = WheelView.TEXT_SIZE + WheelView.ADDITIONAL_ITEM_HEIGHT;
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 100);
		touch(wheel, MotionEvent.ACTION_MOVE, 500, 100 - row);
		touch(wheel, MotionEvent.ACTION_UP, 1000, 100 - row);
		// A second of looper time lets any settling scroll finish and the listeners be called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(2, wheel.getCurrentItem());
		assertEquals("3月", wheel.getCurrentItemValue());
		assertEquals(1, changes.size());
		assertArrayEquals(new int[] { 1, 2 }, changes.get(0));
		assertEquals(1, finished[0]);
	}
}
