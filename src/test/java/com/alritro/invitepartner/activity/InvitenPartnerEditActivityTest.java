/*
 * Tests the invite editor, opened either from the detail screen's menu or built with just an
 * invite id. Before each test, a field initializer logs in an owner and stores an invite; edit
 * builds the editor and waits for the load its first focus starts. save taps the editor's title
 * bar button and returns the toast. Tests check that the form is filled from the stored invite,
 * that a save changes the stored body and tells the list and the detail, that each field is
 * checked without touching the store, and that the date rule follows the local day.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.InvitenPartnerActivityTest.pick;
import static com.alritro.invitepartner.activity.PhotosSetup.type;
import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class InvitenPartnerEditActivityTest {

	/**
	 * The start is in seconds, as InvitesSetup.invite stores it.
	 */
	private final Invites.Invite invite = InvitesSetup.invite(PhotosSetup.login("owner"), "Old plan", 1800000000);

	/** The editor as the detail opens it, filled from the server. */
	private static InvitenPartnerEditActivity edit(Intent intent) throws Exception {
		// focused delivers window focus, idles past the delayed load and waits for the loading
		// dialog, so fields are filled when this returns.
		return InvitesSetup.focused(Robolectric.buildActivity(InvitenPartnerEditActivity.class, intent).setup().get());
	}

	private String save(Activity e) {
		// This screen's save button is title_bar_right, unlike the creation screen's
		// title_right_bar.
		e.findViewById(R.id.title_bar_right).performClick();
		return PhotosSetup.toast();
	}

	@Test
	public void editsMyInviteFromItsDetail() throws Exception {
		// Set on the stored object before the detail opens, so the loaded invite carries them into
		// the editor.
		invite.qq = "12345";
		invite.cost = "300";
		InviteDetailActivity detail = InvitesSetup.detail(invite);
		// The title bar opens a menu, and its compiletext item starts the editor.
		detail.findViewById(R.id.title_bar_right).performClick();
		detail.findViewById(R.id.compiletext).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		InvitenPartnerEditActivity e = edit(intent);
		assertEquals("Chengdu", text(e, R.id.flocation));
		assertEquals("Old plan", text(e, R.id.editcontext));
		assertEquals("12345", text(e, R.id.isqq));
		assertEquals("300", text(e, R.id.propay));
		type(e, R.id.editcontext, "New plan");
		save(e);
		settle();
		assertEquals("New plan", invite.body);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		// A save also sets AllContentsActivity's static refresh flag and invite id.
		assertTrue(AllContentsActivity.isTheRefreshValue);
		assertEquals(invite.id, AllContentsActivity.sticktyId);
		// the detail shows the change
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> text(detail, R.id.titlecontents).contains("New plan"));
	}

	@Test
	public void eachFieldIsChecked() throws Exception {
		InvitenPartnerEditActivity e = edit(new Intent().putExtra("sticky_id", invite.id));
		// A field holding only a space counts as empty.
		type(e, R.id.flocation, " ");
		assertEquals(e.getString(R.string.checkcfd), save(e));
		type(e, R.id.flocation, "Chengdu");
		// The editor starts filled, so each check is reached by clearing one field and refilling
		// the one before.
		type(e, R.id.tlocation, "");
		assertEquals(e.getString(R.string.checkmdd), save(e));
		type(e, R.id.tlocation, "Lhasa");
		type(e, R.id.editcontext, "");
		assertEquals(e.getString(R.string.checkhdnr), save(e));
		type(e, R.id.editcontext, "Ride");
		type(e, R.id.isqq, "1234");
		assertEquals(e.getString(R.string.insert_qq_true), save(e));
		type(e, R.id.isqq, "");
		type(e, R.id.istel, "12");
		assertEquals(e.getString(R.string.insert_tel_true), save(e));
		// The day is checked when picked, not on save.
		pick(e, -1);
		assertEquals(e.getString(R.string.todayyet), PhotosSetup.toast());
		// None of the refused saves changed the stored invite.
		assertEquals("Old plan", invite.body);
	}

	/** Today is the device's today where that is not UTC's: before UTC noon 12 hours behind, after it 14 ahead. */
	@Test
	public void todayIsTheDevicesToday() throws Exception {
		InvitenPartnerEditActivity e = edit(new Intent().putExtra("sticky_id", invite.id));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
		try {
			pick(e, -1);
			assertEquals(e.getString(R.string.todayyet), PhotosSetup.toast());
			pick(e, 0);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(e, R.id.leavetime));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
