/*
 * Drives the photo grid of one user's trip through Robolectric. Each test builds the screen from
 * an intent carrying the user id, the nickname and the trip's photo list, then acts on the grid.
 * The first test opens the viewer from a photo cell, answers it with a deletion, and checks that
 * the grid drops that photo and that leaving reports the deletion. The second long-presses a photo
 * owned by the logged-in user, confirms, and pumps the main looper until the server's answer has
 * removed it.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import backend.Accounts;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.Personal_Photo_Lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ACertainPersonPicActivityTest {

	/**
	 * setup() runs create, start and resume, so the grid is already filled when the test reads it.
	 */
	private static ACertainPersonPicActivity open(Accounts.User u, Photos.Trip t) {
		Intent i = new Intent().putExtra("user_id", u.uid).putExtra("u_nickname", u.nickname).putExtra("theValueList", list(t));
		return Robolectric.buildActivity(ACertainPersonPicActivity.class, i).setup().get();
	}

	/** The photo ids the grid shows, after its four blank cells. */
	private static String ids(ACertainPersonPicActivity a) {
		GridView grid = (GridView) a.findViewById(R.id.order_form_grid);
		String ids = "";
		// Starts at index 4 because the adapter's first four items are blank cells. For photos a,
		// b and c the loop reads items 4, 5 and 6 and joins their ids with spaces. The trim makes
		// an empty grid give "".
		for (int i = 4; i < grid.getAdapter().getCount(); i++) {
			ids += ((Personal_Photo_Lists) grid.getAdapter().getItem(i)).id + " ";
		}
		return ids.trim();
	}

	@Test
	public void openTheViewerAtAPhotoAndDropAPhotoDeletedThere() {
		Accounts.User ann = user("ann");
		Photos.Trip t = trip(ann, "a", "b", "c");
		ACertainPersonPicActivity a = open(ann, t);
		assertEquals(a.getString(R.string.u_pics_show, ann.nickname), ((TextView) a.findViewById(R.id.usertv)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.order_form_grid);
		// Position 5 is the second photo (index 1 after the four blanks). That is why the viewer
		// is expected to get isCurrent 1 along with all three photos.
		grid.performItemClick(null, 5, 1);
		Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("isCurrent", -1));
		assertEquals(ann.uid, viewer.getStringExtra("picUserId"));
		assertEquals(3, ((Object[]) viewer.getSerializableExtra("theValueList")).length);
		// A result with isDeleteBoo true makes the screen drop the photo it opened, so the first
		// and third ids remain.
		shadowOf(a).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("isDeleteBoo", true));
		assertEquals(t.photos.get(0).id + " " + t.photos.get(2).id, ids(a));
		a.findViewById(R.id.title_bar_left).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDelete", false));
	}

	@Test
	public void deleteMyOwnPhotoByLongPressAfterTheConfirm() throws Exception {
		Accounts.User me = login("bob");
		Photos.Trip t = trip(me, "a", "b");
		String keep = t.photos.get(1).id;
		ACertainPersonPicActivity a = open(me, t);
		GridView grid = (GridView) a.findViewById(R.id.order_form_grid);
		// Position 4 is the first photo. The second photo's id was saved as keep before the
		// delete.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete answers on a background request, so the grid only changes once the looper has
		// run its callback.
		TestBackend.waitFor(() -> keep.equals(ids(a)));
		assertEquals(1, t.photos.size());
		assertEquals(a.getString(R.string.del_yet), toast());
	}
}
