/*
 * Tests ImageDetailActivity, a pager-based photo viewer opened with the same three intent extras
 * as the gallery. The counter and the description follow the current page, and an empty
 * description clears the text. The image loads into the page's fragment. Confirmed deletes of
 * one's own photos shrink the pager until the viewer closes with an OK result carrying
 * isDeleteBoo. Leaving through the title bar after a delete must report that same result.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import backend.Accounts;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

	/**
	 * Same extras as the gallery tests; index 1 starts on the second page.
	 */
	private static ImageDetailActivity open(Photos.Trip t, int current, String picUserId) {
		Intent i = new Intent().putExtra("theValueList", list(t)).putExtra("isCurrent", current).putExtra("picUserId", picUserId);
		return Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
	}

	@Test
	public void pageThroughPhotosWithCounterAndDescription() throws Exception {
		Photos.Trip t = trip(user("ann"), "Harbour", "", "Lighthouse");
		ImageDetailActivity a = open(t, 1, t.uid);
		assertEquals("2/3", text(a, R.id.isthecurrent));
		assertEquals(View.GONE, a.findViewById(R.id.deleteid).getVisibility());
		// getView() is non-null here only because getInstance with the photo's url hands back the
		// fragment the pager already shows for that page.
		ImageView page = (ImageView) ImageDetailFragment.getInstance(t.photos.get(1).url).getView().findViewById(R.id.imageView);
		// The image loads asynchronously, so the test waits until the page's drawable has the
		// expected width.
		TestBackend.waitFor(() -> page.getDrawable().getIntrinsicWidth() == 64);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.isthecurrent));
		assertEquals("Lighthouse", text(a, R.id.picdescription));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// The second photo was made with an empty description; going back to it must clear the
		// text rather than keep "Lighthouse".
		assertEquals("", text(a, R.id.picdescription));
	}

	@Test
	public void deleteMyOwnPhotosAfterTheConfirmThenTheViewerCloses() throws Exception {
		Accounts.User me = login("bob");
		Photos.Trip t = trip(me, "a", "b");
		Photos.Photo first = t.photos.get(0);
		ImageDetailActivity a = open(t, 0, me.uid);
		// Two photos are deleted one at a time from index 0. After the first delete the pager must
		// hold one page. After the second (n is 0) the screen finishes instead of showing an empty
		// pager.
		for (int left = 1; left >= 0; left--) {
			a.findViewById(R.id.deleteid).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Copied into a final local because the lambda cannot capture the changing loop
			// variable left.
			final int n = left;
			TestBackend.waitFor(() -> n == 0 ? a.isFinishing() : ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount() == n);
		}
		assertEquals(0, t.photos.size());
		// The photo is gone from the backend store as well as from the trip's list.
		assertEquals(null, backend().photos.photo(first.id));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeleteBoo", false));
	}

	@Test
	public void leavingByTheTitleBarAfterADeleteTellsTheCaller() throws Exception {
		Accounts.User me = login("cid");
		ImageDetailActivity a = open(trip(me, "a", "b"), 0, me.uid);
		a.findViewById(R.id.deleteid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the delete has taken effect (two photos become "1/1") before leaving, so the
		// result reflects it.
		TestBackend.waitFor(() -> "1/1".equals(text(a, R.id.isthecurrent)));
		// The screen is still open with one photo left; its title bar's left button must still
		// report the earlier delete.
		a.findViewById(R.id.title_bar_left).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeleteBoo", false));
	}
}
