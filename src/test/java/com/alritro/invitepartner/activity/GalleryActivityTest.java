/*
 * Drives GalleryActivity under Robolectric with trips built by the PhotosSetup helpers. It checks
 * the "n/m" position counter, the hidden delete button when nobody has logged in, and confirmed
 * deletes of one's own photos. Those deletes shrink the list and close the screen with an OK
 * result once the last photo goes. Every test opens the screen through open, which puts the trip's
 * list, the starting index and the photo owner's id into the launching intent. Deletes go through
 * the confirm dialog and are awaited with TestBackend.waitFor, because the screen only changes
 * once the delete request has answered.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import backend.Accounts;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.Personal_Photo_Lists;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * The starting index is zero-based: passing 1 for a three-photo trip shows "2/3". setup() runs
	 * the activity through create, start and resume, so its views exist before they are looked up.
	 */
	private static GalleryActivity open(Photos.Trip t, int current, String picUserId) {
		Intent i = new Intent().putExtra("theValueList", list(t)).putExtra("isCurrent", current).putExtra("picUserId", picUserId);
		return Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
	}

	/**
	 * Reads the position counter as plain text, for example "2/3" for the second of three photos.
	 */
	private static String counter(Activity a) {
		return ((TextView) a.findViewById(R.id.isthecurrent)).getText().toString();
	}

	@Test
	public void pageThroughAUsersPhotos() {
		Photos.Trip t = trip(user("ann"), "a", "b", "c");
		// No login happens in this test, so the delete button is expected to be GONE even though
		// the owner id passed is the trip's own uid.
		GalleryActivity a = open(t, 1, t.uid);
		assertEquals("2/3", counter(a));
		assertEquals(View.GONE, a.findViewById(R.id.deleteid).getVisibility());
		((Gallery) a.findViewById(R.id.galleryclass)).setSelection(2);
		// The new selection reaches the counter through the main looper, so the looper is drained
		// before the counter is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", counter(a));
	}

	@Test
	public void deleteMyOwnPhotosAfterTheConfirm() throws Exception {
		// Logging in as the trip's owner is what lets this test use the delete button.
		Accounts.User me = login("bob");
		Photos.Trip t = trip(me, "a", "b");
		String second = t.photos.get(1).id;
		GalleryActivity a = open(t, 0, me.uid);
		a.findViewById(R.id.deleteid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting index 0 of two photos leaves one, so the counter settles at "1/1" and the
		// former second photo moves to index 0.
		TestBackend.waitFor(() -> "1/1".equals(counter(a)));
		assertEquals(second, t.photos.get(0).id);
		a.findViewById(R.id.deleteid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the last photo finishes the screen instead of leaving an empty gallery; the OK
		// result and the isDeleteBoo extra are checked after that.
		TestBackend.waitFor(a::isFinishing);
		assertEquals(0, t.photos.size());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeleteBoo", false));
	}

	/** A swipe while the delete is answering still removes the deleted photo, not the one now shown. */
	@Test
	public void swipeOnBeforeTheDeleteIsAnswered() throws Exception {
		Accounts.User me = login("cid");
		Photos.Trip t = trip(me, "a", "b", "c");
		// Holds the delete's answer until the swipe has happened, so the answer arrives while a
		// different photo is shown.
		CountDownLatch swiped = new CountDownLatch(1);
		backend().route("user/delete_photo", req -> { // the answer waits for the swipe
			swiped.await(10, TimeUnit.SECONDS);
			return null;
		});
		GalleryActivity a = open(t, 1, me.uid);
		a.findViewById(R.id.deleteid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm's queued work on the main thread while the server's answer is still
		// held back.
		shadowOf(Looper.getMainLooper()).idle();
		Gallery g = (Gallery) a.findViewById(R.id.galleryclass);
		g.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The counter already follows the swipe to the third photo, although the delete of "b" has
		// not been answered.
		assertEquals("3/3", counter(a));
		// Releasing the latch lets the held delete answer return.
		swiped.countDown();
		// Of a, b and c with b deleted, a and c must remain; c missing would mean the photo shown
		// when the answer came was removed.
		TestBackend.waitFor(() -> g.getCount() == 2);
		assertEquals("a", ((Personal_Photo_Lists) g.getItemAtPosition(0)).description);
		assertEquals("c", ((Personal_Photo_Lists) g.getItemAtPosition(1)).description);
	}
}
