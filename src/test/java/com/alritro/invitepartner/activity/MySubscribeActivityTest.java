/*
 * Robolectric tests for MySubscribeActivity, the list of places the logged-in user subscribes to.
 * The fake backend keeps subscriptions per uid in backend.plans.subscriptions, and open() seeds it
 * before the screen's first load. Tests add, refuse and delete places through the UI. They then
 * check both the backend list and the adapter and count text. Request counts from backend.hits()
 * prove when no call was made.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;

import com.alritro.invitepartner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My subscribed places (MySubscribeActivity). */
@RunWith(RobolectricTestRunner.class)
public class MySubscribeActivityTest {

	private final Backend backend = PhotosSetup.backend();
	private final Accounts.User me = PhotosSetup.login("subscriber");
	/**
	 * A growable ArrayList copy, since the list returned by Arrays.asList alone cannot change
	 * size.
	 */
	private final List<String> subscribed = new ArrayList<String>(Arrays.asList("Lhasa", "Dali"));

	/** The screen after its first load, with two places subscribed. */
	private MySubscribeActivity open() throws Exception {
		backend.plans.subscriptions.put(me.uid, subscribed);
		return InvitesSetup.focused(Robolectric.buildActivity(MySubscribeActivity.class).setup().get());
	}

	private static ListView list(MySubscribeActivity a) {
		return (ListView) a.findViewById(R.id.invitelistview);
	}

	private static String count(MySubscribeActivity a) {
		return ((TextView) a.findViewById(R.id.textValue)).getText().toString();
	}

	@Test
	public void listsAndAddsPlaces() throws Exception {
		MySubscribeActivity a = open();
		assertEquals("Lhasa", list(a).getAdapter().getItem(0));
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText(" Kunming ");
		a.findViewById(R.id.sendbutton).performClick();
		settle();
		assertEquals(Arrays.asList("Lhasa", "Dali", "Kunming"), backend.plans.subscriptions.get(me.uid));
		assertEquals("Kunming", list(a).getAdapter().getItem(2));
		// The count text is rebuilt from the new size, 2 + 1 = 3.
		assertEquals(a.getString(R.string.all_count_value, 3), count(a));
	}

	@Test
	public void anEmptyPlaceIsNotSent() throws Exception {
		MySubscribeActivity a = open();
		// A whitespace-only place is rejected without a request, so the hit count for the add
		// endpoint must be unchanged.
		int hits = backend.hits("/api/v1/subscribe/add_location");
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText("  ");
		a.findViewById(R.id.sendbutton).performClick();
		assertEquals(hits, backend.hits("/api/v1/subscribe/add_location"));
	}

	@Test
	public void deletesAPlaceByLongPress() throws Exception {
		MySubscribeActivity a = open();
		// Position 0 is "Lhasa"; after the confirm dialog's positive button, only "Dali" remains
		// and moves to row 0.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Dali"), backend.plans.subscriptions.get(me.uid));
		assertEquals("Dali", list(a).getAdapter().getItem(0));
		assertEquals(a.getString(R.string.all_count_value, 1), count(a));
	}

	/** Leaving within the 250 ms before the first load starts is no crash: the load is cancelled. */
	@Test
	public void leavingBeforeTheFirstLoadCancelsIt() {
		ActivityController<MySubscribeActivity> c = Robolectric.buildActivity(MySubscribeActivity.class).setup();
		// Gaining window focus schedules the first load; the activity is then torn down before it
		// runs.
		c.get().onWindowFocusChanged(true);
		c.pause().stop().destroy();
		// Idling 300 ms passes the 250 ms delay, so a load that was not cancelled would run
		// against the destroyed screen; the test passes if nothing throws.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}
}
