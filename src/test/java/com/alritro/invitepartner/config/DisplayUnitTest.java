/*
 * Checks DisplayUnit under Robolectric on an hdpi screen, where the density is 1.5. It checks that
 * dp values become rounded whole pixels and that measured text width scales with the TextView's
 * own font size.
 */
package com.alritro.invitepartner.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class DisplayUnitTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dpBecomeWholePixelsRoundedAtTheScreensDensity() {
		// 3 dp times 1.5 is 4.5, and the expected 5 shows the value is rounded up, not truncated;
		// 160 dp times 1.5 gives exactly 240.
		assertEquals(5, DisplayUnit.dip2px(context, 3));
		assertEquals(240, DisplayUnit.dip2px(context, 160));
	}

	// real font metrics
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void textIsMeasuredInTheViewsOwnFontSize() {
		TextView view = new TextView(context);
		view.setTextSize(10);
		float small = DisplayUnit.getTextViewLength(view, "mm");
		view.setTextSize(20);
		// Doubling the text size from 10 to 20 should double the measured width of the same
		// string, within a tolerance of 0.1.
		assertEquals(2f, DisplayUnit.getTextViewLength(view, "mm") / small, 0.1f);
	}
}
