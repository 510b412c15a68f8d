/*
 * Tests InviteDetailActivity: what it shows for an invite, paging its replies 30 at a time,
 * copying the poster's qq, and the avatar and chat buttons. It also covers replies to the invite
 * or to one reply, and the owner's menu for closing, refreshing and deleting. Field initializers
 * give every test method a backend reference, a poster and a fresh invite. @Before then logs out,
 * so tests that need a user log in themselves before opening the screen. Actions that reach the
 * backend are followed by settle, or by TestBackend.waitFor where the screen changes later.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.InvitesSetup.replies;
import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteDetailActivityTest {

	/**
	 * The backend the screen talks to; tests read its invites and photos stores directly to check
	 * what a request changed.
	 */
	private final Backend backend = TestBackend.start();
	private final Accounts.User poster = PhotosSetup.user("poster");
	/**
	 * A field, so every test method starts with its own invite and no replies.
	 */
	private final Invites.Invite invite = InvitesSetup.invite(poster, "Walk the lakes", 1800000000);

	@Before
	public void loggedOut() {
		// Runs after the field initializers, so the invite exists but nobody is logged in unless
		// the test logs in.
		PhotosSetup.logout();
	}

	private InviteDetailActivity open() throws Exception {
		return InvitesSetup.detail(invite);
	}

	/** Types a reply and sends it. */
	private static void send(InviteDetailActivity a, String reply) throws Exception {
		((EditText) a.findViewById(R.id.replaybar)).setText(reply);
		// Taps send, then settle lets the request answer before the caller checks the list or the
		// toast.
		a.findViewById(R.id.sendbutton).performClick();
		settle();
	}

	/** The detail opened by the poster, with the owner's menu. */
	private InviteDetailActivity openMine() throws Exception {
		// Makes the newly logged-in user the invite's poster before opening, so the detail treats
		// it as the viewer's own invite.
		invite.uid = PhotosSetup.login("owner").uid;
		InviteDetailActivity a = open();
		// The right title button opens the owner's control panel; the assert stops the test at
		// once if it did not show.
		a.findViewById(R.id.title_bar_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.controltie).getVisibility());
		return a;
	}

	private static void confirm() throws Exception {
		// Presses the positive button of the most recent dialog, then settles so the request it
		// sends has answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void showsTheInviteAndPagesItsReplies() throws Exception {
		// 31 replies: one more than the first page of 30 holds.
		for (int i = 0; i < 31; i++) {
			backend.invites.comment(invite, poster.uid, null, "r" + i);
		}
		InviteDetailActivity a = open();
		assertEquals(poster.nickname, text(a, R.id.titlename));
		assertTrue(text(a, R.id.titlecontents).contains("Walk the lakes"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.detailsex).getVisibility());
		// Only the first page of 30 is loaded when the screen opens.
		assertEquals(30, replies(a).getCount());
		// binding the last row asks for the next page
		replies(a).getView(29, null, (ListView) a.findViewById(R.id.invitedetaillist));
		// The 31st reply arrives with the second page.
		TestBackend.waitFor(() -> replies(a).getCount() == 31);
	}

	@Test
	public void copiesThePostersQq() throws Exception {
		// Set before opening, so the detail reads this value.
		invite.qq = "12345678";
		InviteDetailActivity a = open();
		a.findViewById(R.id.theqq).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text lands as the clipboard's first item.
		assertEquals("12345678", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.ctrlcyes), PhotosSetup.toast());
	}

	@Test
	public void theAvatarOpensThePostersSpace() throws Exception {
		InviteDetailActivity a = open();
		a.findViewById(R.id.titleavatar).performClick();
		Intent space = shadowOf(a).getNextStartedActivity();
		// The avatar starts PersonalSpaceActivity with the poster's uid under U_id.
		assertEquals(PersonalSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(poster.uid, space.getStringExtra("U_id"));
	}

	@Test
	public void chatsWithThePoster() throws Exception {
		PhotosSetup.login("guest");
		InviteDetailActivity a = open();
		// Tapping detailsex starts the chat screen with the poster's uid and nickname.
		a.findViewById(R.id.detailsex).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(poster.uid, chat.getStringExtra("userId"));
		assertEquals(poster.nickname, chat.getStringExtra("toTextV"));
	}

	@Test
	public void chatNeedsALogin() throws Exception {
		InviteDetailActivity a = open();
		a.findViewById(R.id.detailsex).performClick();
		// Logged out by @Before, so nothing starts and a toast asks for a login.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.must_login_must), PhotosSetup.toast());
	}

	@Test
	public void repliesToTheInvite() throws Exception {
		Accounts.User guest = PhotosSetup.login("guest");
		InviteDetailActivity a = open();
		send(a, "Count me in");
		assertEquals(1, replies(a).getCount());
		assertEquals("Count me in", invite.comments.get(0).body);
		// A reply also adds a message to the poster; its JSON names the replier under uid and the
		// invite under sid.
		Photos.Message m = backend.photos.messages.get(backend.photos.messages.size() - 1);
		assertEquals(poster.uid, m.toUid);
		assertEquals(guest.uid, m.json.getString("uid"));
		assertEquals(invite.id, m.json.getString("sid"));
	}

	@Test
	public void repliesToOneReply() throws Exception {
		Invites.Comment first = backend.invites.comment(invite, poster.uid, null, "Who comes?");
		PhotosSetup.login("guest");
		InviteDetailActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.invitedetaillist);
		// Tapping idrel in the first reply's row picks that reply to answer; the hint naming the
		// poster shows the choice took.
		replies(a).getView(0, null, list).findViewById(R.id.idrel).performClick();
		assertTrue(((EditText) a.findViewById(R.id.replaybar)).getHint().toString().contains(poster.nickname));
		send(a, "Me");
		assertEquals(2, replies(a).getCount());
		// The new reply is addressed to the first reply's author, here the poster, and the message
		// carries that reply's id as ref_cid.
		assertEquals(poster.uid, invite.comments.get(1).atUid);
		assertEquals(first.id, backend.photos.messages.get(backend.photos.messages.size() - 1).json.getString("ref_cid"));
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		PhotosSetup.login("guest");
		InviteDetailActivity a = open();
		// Whitespace alone counts as empty: the cannotnone toast shows and no reply is stored.
		send(a, "   ");
		assertEquals(a.getString(R.string.cannotnone, a.getString(R.string.replay_value)), PhotosSetup.toast());
		assertEquals(0, invite.comments.size());
	}

	@Test
	public void replyNeedsALogin() throws Exception {
		InviteDetailActivity a = open();
		send(a, "Hello");
		assertEquals(a.getString(R.string.must_login_must), PhotosSetup.toast());
		assertEquals(0, invite.comments.size());
	}

	@Test
	public void closesMyInviteWithTheStandardReason() throws Exception {
		InviteDetailActivity a = openMine();
		a.findViewById(R.id.stickyovertext).performClick();
		confirm();
		// The standard close stores status "1" with reasonCode "1".
		assertEquals("1", invite.status);
		assertEquals("1", invite.reasonCode);
		// The closed marker yjt can show later than the request's answer, so it is awaited.
		TestBackend.waitFor(() -> a.findViewById(R.id.yjt).getVisibility() == View.VISIBLE);
	}

	@Test
	public void refreshesMyInvite() throws Exception {
		InviteDetailActivity a = openMine();
		// bumped must grow past its value from before the refresh.
		long before = invite.bumped;
		a.findViewById(R.id.refreshbutton).performClick();
		settle();
		assertEquals(a.getString(R.string.alert_refresh_success), PhotosSetup.toast());
		assertTrue(invite.bumped > before);
	}

	@Test
	public void deletesMyInvite() throws Exception {
		InviteDetailActivity a = openMine();
		a.findViewById(R.id.deletetext).performClick();
		confirm();
		// The invite is gone from the backend, and the screen finishes with OK and
		// isTheEditOrDelete set.
		assertNull(backend.invites.invite(invite.id));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isTheEditOrDelete", false));
		// The deleted id is also left in AllContentsActivity's static sticktyId field.
		assertEquals(invite.id, AllContentsActivity.sticktyId);
	}

	/** Closing the invite after a second page of replies keeps each reply once. */
	@Test
	public void closingAfterASecondPageKeepsEachReplyOnce() throws Exception {
		for (int i = 0; i < 31; i++) {
			backend.invites.comment(invite, poster.uid, null, "r" + i);
		}
		InviteDetailActivity a = openMine();
		// Loads the second page so all 31 replies are shown before the close.
		replies(a).getView(29, null, (ListView) a.findViewById(R.id.invitedetaillist));
		TestBackend.waitFor(() -> replies(a).getCount() == 31);
		a.findViewById(R.id.stickyovertext).performClick();
		confirm();
		TestBackend.waitFor(() -> a.findViewById(R.id.yjt).getVisibility() == View.VISIBLE);
		// Still 31 after the close: the second page is neither dropped nor added a second time.
		assertEquals(31, replies(a).getCount());
	}
}
