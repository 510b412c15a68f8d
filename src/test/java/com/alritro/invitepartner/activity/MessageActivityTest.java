/*
 * Tests the message inbox screen. message stores a comment-style message for a user in the
 * backend's photo messages and raises that user's unread count; open delivers the first focus,
 * idles past the delayed load and waits for the expected row count. rows counts the adapter minus
 * footers. Tests cover paging and the unread reset, where a tap leads for each message type,
 * deleting one message or the listed ones, a long press that only asks, and back after a push.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.backend;
import static com.alritro.invitepartner.activity.PhotosSetup.login;
import static com.alritro.invitepartner.activity.PhotosSetup.toast;
import static com.alritro.invitepartner.activity.PhotosSetup.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import backend.Accounts;
import backend.Invites;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.Mess;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/** A message for to in the stand-in's store, as a comment on a photo (type 2) or an invite (1) leaves it. */
	private static Photos.Message message(Accounts.User to, String type, String sid, String pid) throws Exception {
		Accounts.User from = user("fan");
		Photos.Message m = new Photos.Message();
		m.toUid = to.uid;
		// The JSON has the row fields the list reads; type "2" points at a photo through pid, "1"
		// at an invite through sid. readed "0" makes it unread.
		m.json = new JSONObject().put("id", backend().newId()).put("type", type).put("uid", from.uid)
				.put("screen_name", from.nickname).put("avatar", "").put("content", "nice")
				.put("ref_content", "2".equals(type) ? "http://img.photos.example/p.jpg" : "Hike")
				.put("sid", sid).put("pid", pid).put("create_time", "1700000000").put("readed", "0");
		backend().photos.messages.add(m);
		// The server-side count is raised with the message so the reset can be checked.
		to.unreadMessages++;
		return m;
	}

	/** The messages screen after its first load, which starts on the first focus. */
	private static MessageActivity open(MessageActivity a, int rows) throws Exception {
		a.onWindowFocusChanged(true);
		// Idling 300 ms lets the delayed first load start.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		TestBackend.waitFor(() -> rows(a) == rows);
		return a;
	}

	private static MessageActivity open(int rows) throws Exception {
		return open(Robolectric.buildActivity(MessageActivity.class).setup().get(), rows);
	}

	private static ListView list(MessageActivity a) {
		return a.findViewById(R.id.interestedlist);
	}

	private static int rows(MessageActivity a) {
		// The footer is left out so the count is messages only.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	@Test
	public void listIsPagedAndResetsTheUnreadCount() throws Exception {
		Accounts.User me = login("reader");
		// 35 messages are more than the 30 a page holds, so reaching 35 rows needs a second page.
		for (int i = 0; i < 35; i++) {
			message(me, "2", "", "1");
		}
		// The local unread count is set so its reset to 0 can be seen.
		new LoginHelp(RuntimeEnvironment.getApplication()).setConptMesCount(35);
		// an unread count loads on resume (no focus here, so that load is the only one); a page
		// holds 30: showing the last row loaded the next page
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		TestBackend.waitFor(() -> rows(a) == 35);
		// Both the local and the server-side unread counts are reset.
		assertEquals(0, new LoginHelp(a).getMesIcount());
		assertEquals(0, me.unreadMessages);
	}

	@Test
	public void openAPhotoRepliesOrTheInvite() throws Exception {
		Accounts.User me = login("reader");
		Invites.Invite invite = new Invites.Invite();
		invite.id = backend().newId();
		invite.uid = me.uid;
		invite.body = "Hike";
		// The invite goes straight into the store so the type-1 message can point at it by sid.
		backend().invites.invites.add(invite);
		message(me, "1", invite.id, "");
		message(me, "2", "", "77");
		MessageActivity a = open(2);
		// Row 0 is the later message, the photo one, so the list shows newest first; a tap opens
		// its replies with its pid.
		list(a).performItemClick(null, 0, 0);
		Intent replies = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalAllReplayActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("77", replies.getStringExtra("pid"));
		list(a).performItemClick(null, 1, 0);
		// The invite detail starts after an asynchronous step, so the test polls for it.
		TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(invite.id, detail.getStringExtra("sticky_id"));
	}

	@Test
	public void deleteOneMessage() throws Exception {
		Accounts.User me = login("reader");
		Photos.Message keep = message(me, "2", "", "1"), gone = message(me, "2", "", "1");
		MessageActivity a = open(2);
		// The long-click listener is called directly on row 0, the newer message, and the dialog's
		// positive button confirms the delete.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> rows(a) == 1);
		assertEquals(a.getString(R.string.del_yet), toast());
		assertTrue(backend().photos.messages.contains(keep));
		assertTrue(!backend().photos.messages.contains(gone));
	}

	/** A long press on a row asks to delete it and opens nothing: the release is no tap. */
	@Test
	public void aLongPressOnlyAsksToDelete() throws Exception {
		Accounts.User me = login("reader");
		message(me, "2", "", "77");
		MessageActivity a = open(1);
		View row = list(a).getChildAt(0), pull = a.findViewById(R.id.pullDownView);
		// Events go to the pull-down container at the row's height: a down at time 0, then a wait
		// of twice the long-press timeout, then an up at 1000 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, row.getTop() + 5, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, row.getTop() + 5, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteTheReadOnesAndAnEmptyListIsRefused() throws Exception {
		Accounts.User me = login("reader");
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The list is still empty before any load, so delete-all is refused.
		a.findViewById(R.id.title_bar_right).performClick();
		assertEquals(a.getString(R.string.cannotdelt), toast());
		message(me, "2", "", "1");
		open(a, 1);
		// Added after the load, so it is not listed yet.
		Photos.Message unread = message(me, "2", "", "1");
		a.findViewById(R.id.title_bar_right).performClick();
		// Confirming deletes the listed message; after the reload, the later message is row 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String id = unread.json.getString("id");
		TestBackend.waitFor(() -> id.equals(((Mess) list(a).getAdapter().getItem(0)).id));
		assertEquals(a.getString(R.string.del_yet), toast());
		// One message is left for this user: the one added after the load.
		assertEquals(1, backend().photos.messages.stream().filter(m -> m.toUid.equals(me.uid)).count());
	}

	@Test
	public void fromAPushBackOpensTheMeTab() {
		// The "push.msg" extra makes back open the tab host on tab 3 and finish the screen.
		Intent start = new Intent().putExtra("push.msg", true);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, start).setup().get();
		a.onBackPressed();
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals(3, tab.getIntExtra("isTheTabItem", 0));
		assertTrue(a.isFinishing());
	}
}
