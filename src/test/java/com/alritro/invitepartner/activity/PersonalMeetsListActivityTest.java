/*
 * Robolectric test of the want-to-go list. Two meets are seeded straight into the backend's
 * spaces, the list activity is built and given window focus, and the main looper is idled before
 * the adapter count is polled. A long press and a confirm on the latest alert dialog delete a
 * meet. The test then checks that the meet is gone from the backend, that the count row reads 1,
 * and that back sets RESULT_OK.
 */
package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Spaces;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My "want to go" list, opened from my space. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMeetsListActivityTest {

	@Test
	public void deleteAMeetByLongPress() throws Exception {
		Backend backend = PhotosSetup.backend();
		Accounts.User me = PhotosSetup.login("meets");
		Spaces.Meet first = backend.spaces.addMeet(me.uid, "Dali", "", "");
		backend.spaces.addMeet(me.uid, "Lijiang", "", "");
		PersonalMeetsListActivity a = Robolectric.buildActivity(PersonalMeetsListActivity.class).setup().get();
		// Focus and a 300 ms idle of the main looper come first; the rows then arrive later, so
		// the count is polled rather than read once.
		a.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ListView list = (ListView) a.findViewById(R.id.invitelistview);
		// two places, newest first, and the count row
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the first place row, and the places are listed newest first. That row is
		// Dali, the meet added first, which is why first must be gone afterwards.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(backend.spaces.meets.contains(first));
		// the count row counts the place that is left
		TextView total = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemValue);
		assertEquals(a.getString(R.string.all_count_value, "1"), total.getText().toString());
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
