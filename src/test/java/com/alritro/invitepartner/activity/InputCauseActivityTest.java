/*
 * Tests InputCauseActivity, where an invite's owner types a reason for closing it. The first test
 * reaches the screen from the invite detail's othercause button and sends a typed reason. It then
 * checks the invite's stored status, reason code and text, the toast and the OK result, and hands
 * that result back to the detail. The other two check that an empty reason sends no close request,
 * and that the server's refusal text is shown as a toast.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Invites;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputCauseActivityTest {

	/**
	 * A field initializer, so JUnit gives each test method a fresh invite posted by a logged-in
	 * "owner"; the refusal test then logs in as someone else.
	 */
	private final Invites.Invite invite = InvitesSetup.invite(PhotosSetup.login("owner"), "Ride", 1800000000);

	@Test
	public void closesMyInviteWithATypedReason() throws Exception {
		InviteDetailActivity detail = InvitesSetup.detail(invite);
		detail.findViewById(R.id.othercause).performClick();
		// The detail's own intent for the reason screen is reused to start it, so the screen gets
		// whatever invite id the detail put there.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		InputCauseActivity c = Robolectric.buildActivity(InputCauseActivity.class, intent).setup().get();
		((EditText) c.findViewById(R.id.jietiecause)).setText("Rain all week");
		c.findViewById(R.id.title_bar_right).performClick();
		settle();
		// A close with a typed reason stores status "1" and reasonCode "2"; the detail's standard
		// close stores reasonCode "1" instead.
		assertEquals("1", invite.status);
		assertEquals("2", invite.reasonCode);
		assertEquals("Rain all week", invite.reasonText);
		assertEquals(c.getString(R.string.sticky_failed_yet), PhotosSetup.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
		// the detail shows it closed
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> detail.findViewById(R.id.yjt).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEmptyReasonSendsNothing() {
		// Built directly with only sticky_id rather than going through the detail.
		Intent intent = new Intent().putExtra("sticky_id", invite.id);
		InputCauseActivity c = Robolectric.buildActivity(InputCauseActivity.class, intent).setup().get();
		// Close requests are counted before the tap; an unchanged count afterwards means the empty
		// reason never reached the server.
		int hits = TestBackend.start().hits("/api/v1/sticker/close");
		c.findViewById(R.id.title_bar_right).performClick();
		assertEquals(hits, TestBackend.start().hits("/api/v1/sticker/close"));
		assertFalse(c.isFinishing());
	}

	/** A refusal shows the server's message. */
	@Test
	public void aRefusalShowsTheServersMessage() throws Exception {
		// Logged in as someone other than the invite's owner, so the server refuses the close.
		PhotosSetup.login("stranger");
		InputCauseActivity c = Robolectric.buildActivity(InputCauseActivity.class, new Intent().putExtra("sticky_id", invite.id)).setup().get();
		((EditText) c.findViewById(R.id.jietiecause)).setText("Not mine");
		c.findViewById(R.id.title_bar_right).performClick();
		// settle lets the close request answer and its callback run before the toast is read.
		settle();
		assertEquals("no such invite of yours", PhotosSetup.toast());
	}
}
