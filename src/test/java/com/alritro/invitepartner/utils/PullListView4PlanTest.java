/*
 * Checks that the pinned header of PullListView4Plan shows the section of the first visible row.
 * It uses a fixed adapter whose rows get their sections from MySectionIndexer.
 */
package com.alritro.invitepartner.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullListView4PlanTest {

	/** 30 rows of 50 px: rows 0-9 in section "5", rows 10-29 in "6". */
	private static class Rows extends BaseAdapter implements PullListView4Plan.PinnedHeaderAdapter {
		/**
		 * Sections "5" and "6" hold 10 and 20 rows, so positions 0-9 map to section 0 and
		 * positions 10-29 map to section 1.
		 */
		final MySectionIndexer indexer = new MySectionIndexer(new String[] { "5", "6" }, new int[] { 10, 20 });

		public int getCount() {
			return 30;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View cache, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
			return row;
		}

		public int getPinnedHeaderState(int position) {
			// State 2 marks the last row before the next section starts, for example position 9,
			// where section 1 begins at 10. The -1 check treats a missing next section as none, so
			// rows 10-29 all give 1.
			int next = indexer.getPositionForSection(indexer.getSectionForPosition(position) + 1);
			return next != -1 && position == next - 1 ? 2 : 1;
		}

		/**
		 * The header text is the section label of the given position; alpha is not used.
		 */
		public void configurePinnedHeader(View header, int position, int alpha) {
			((TextView) header).setText((String) indexer.getSections()[indexer.getSectionForPosition(position)]);
		}
	}

	@Test
	public void theHeaderShowsTheSectionOfTheFirstVisibleRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullListView4Plan list = new PullListView4Plan(activity);
		list.setAdapter(new Rows());
		TextView header = new TextView(activity);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
		list.setPinnedHeaderView(header);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", header.getText().toString());

		// With 50 px rows, selecting 12 scrolls row 12 to the top, so the header must switch to
		// the second section.
		list.setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getFirstVisiblePosition());
		assertEquals("6", header.getText().toString());
	}
}
