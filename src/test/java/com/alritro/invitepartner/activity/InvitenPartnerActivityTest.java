/*
 * Tests the invite-creation screen under Robolectric against the in-process backend from
 * TestBackend.start(). Each test logs a user in, builds the activity, fills fields with type, sets
 * the day with pick, and sends with send, which returns the toast. After a good send, settle waits
 * for the loading dialog to close. The started detail intent's "sticky_id" then fetches the saved
 * invite so its fields can be compared. Switching the default time zone checks that the date rule
 * follows the device's local day, not UTC's.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.PhotosSetup.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InvitenPartnerActivityTest {

	/**
	 * JUnit makes a new test instance per test method, so this initializer runs before each test;
	 * tests read stored invites and request counts from it.
	 */
	private final Backend backend = TestBackend.start();

	/** Picks a day in the date dialog, days from today. */
	static void pick(DatePickerDialog.OnDateSetListener a, int days) {
		// the framework's clock (Time.setToNow, today for the check) starts in 1970 under Robolectric
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The Calendar uses the default zone, so days counts from the local today, e.g. -1 on the
		// 10th gives the 9th.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// The month goes in zero-based, as Calendar returns it and the date listener expects; the
		// view is null, so the listener has to work without it.
		a.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Sends the form; the toast it gave. */
	private static String send(Activity a) {
		// Validation failures only toast and stay on the form; a valid form starts a request.
		a.findViewById(R.id.title_right_bar).performClick();
		return PhotosSetup.toast();
	}

	@Test
	public void createsAnInviteAndOpensIt() throws Exception {
		Accounts.User me = PhotosSetup.login("maker");
		InvitenPartnerActivity a = Robolectric.buildActivity(InvitenPartnerActivity.class).setup().get();
		type(a, R.id.flocation, "Chengdu");
		type(a, R.id.tlocation, "Lhasa");
		type(a, R.id.editcontext, "Ride the plateau");
		type(a, R.id.invitedata, "5");
		type(a, R.id.isqq, "1234567");
		type(a, R.id.istel, "13800138000");
		pick(a, 1);
		// settle must follow the send, because the detail activity is started only once the create
		// request answers.
		send(a);
		settle();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), detail.getComponent().getClassName());
		Invites.Invite i = backend.invites.invite(detail.getStringExtra("sticky_id"));
		assertEquals(me.uid, i.uid);
		// The destination field, not the origin, ends up in locations.
		assertEquals("Lhasa", i.locations);
		assertEquals("5", i.duration);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Calendar.set(y, m, d, h, m, s) leaves the milliseconds from getInstance in place, but
		// /1000 drops them: midnight plus 123 ms still gives midnight in whole seconds. The stored
		// start is that local midnight, as a decimal string.
		tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 0, 0, 0);
		assertEquals(String.valueOf(tomorrow.getTimeInMillis() / 1000), i.startTime);
		// back from the detail, the form is empty again
		shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
		assertEquals("", ((TextView) a.findViewById(R.id.flocation)).getText().toString());
	}

	@Test
	public void eachFieldIsChecked() {
		PhotosSetup.login("maker");
		// Compared at the end: an unchanged count means no refused form reached the create
		// endpoint.
		int hits = backend.hits("/api/v1/sticker/create");
		InvitenPartnerActivity a = Robolectric.buildActivity(InvitenPartnerActivity.class).setup().get();
		// Sends report the first failing check in this order: origin, destination, day, content,
		// QQ, phone; each step fixes one field to reach the next.
		assertEquals(a.getString(R.string.checkcfd), send(a));
		type(a, R.id.flocation, "Chengdu");
		assertEquals(a.getString(R.string.checkmdd), send(a));
		type(a, R.id.tlocation, "Lhasa");
		assertEquals(a.getString(R.string.selecttime), send(a));
		// A past day is refused by the date listener itself, so its toast is read without sending.
		pick(a, -1);
		assertEquals(a.getString(R.string.todayyet), PhotosSetup.toast());
		pick(a, 1);
		assertEquals(a.getString(R.string.checkhdnr), send(a));
		type(a, R.id.editcontext, "Ride");
		type(a, R.id.isqq, "1234");
		assertEquals(a.getString(R.string.insert_qq_true), send(a));
		// QQ is cleared again so the phone check is reached.
		type(a, R.id.isqq, "");
		type(a, R.id.istel, "12");
		assertEquals(a.getString(R.string.insert_tel_true), send(a));
		assertEquals(hits, backend.hits("/api/v1/sticker/create"));
	}

	@Test
	public void creatingNeedsALogin() throws Exception {
		PhotosSetup.logout();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AllContentsActivity tab = Robolectric.buildActivity(AllContentsActivity.class).setup().get();
		settle();
		// The create entry on the list tab toasts when logged out and opens the creation screen
		// once logged in.
		tab.findViewById(R.id.aroundtimes).performClick();
		assertEquals(tab.getString(R.string.must_login_must), PhotosSetup.toast());
		PhotosSetup.login("maker");
		tab.findViewById(R.id.aroundtimes).performClick();
		assertEquals(InvitenPartnerActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/** A refused past day is no day; a picked day outlives a pause and is the one sent. */
	@Test
	public void theDaySentIsThePickedOne() throws Exception {
		PhotosSetup.login("maker");
		ActivityController<InvitenPartnerActivity> c = Robolectric.buildActivity(InvitenPartnerActivity.class).setup();
		InvitenPartnerActivity a = c.get();
		type(a, R.id.flocation, "Chengdu");
		type(a, R.id.tlocation, "Lhasa");
		type(a, R.id.editcontext, "Ride");
		pick(a, -1);
		// The refused day left no date set, so with every other field filled the send still
		// reports the missing day.
		assertEquals(a.getString(R.string.selecttime), send(a));
		pick(a, 2);
		// The picked day must survive a pause and resume.
		c.pause().resume();
		send(a);
		settle();
		Invites.Invite i = backend.invites.invite(shadowOf(a).getNextStartedActivity().getStringExtra("sticky_id"));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
		assertEquals(String.valueOf(day.getTimeInMillis() / 1000), i.startTime);
	}

	/** Today is the device's today where that is not UTC's: before UTC noon 12 hours behind, after it 14 ahead. */
	@Test
	public void todayIsTheDevicesToday() {
		PhotosSetup.login("maker");
		InvitenPartnerActivity a = Robolectric.buildActivity(InvitenPartnerActivity.class).setup().get();
		TimeZone zone = TimeZone.getDefault();
		// Etc zone signs are inverted: "Etc/GMT+12" is UTC-12 and "Etc/GMT-14" is UTC+14. At 09:00
		// UTC the first gives 21:00 on the previous day; at 13:00 UTC the second gives 03:00 on
		// the next day. Either way, the local date differs from UTC's.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
		try {
			pick(a, -1);
			assertEquals(a.getString(R.string.todayyet), PhotosSetup.toast());
			pick(a, 0);
			// SimpleDateFormat uses the new default zone, so the expected text is the local date
			// in the same yyyy-MM-dd form leavetime shows.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.leavetime));
		} finally {
			// The zone is restored so later tests run in the normal zone.
			TimeZone.setDefault(zone);
		}
	}
}
