/*
 * Robolectric tests for PersonalAllReplayActivity, the reply list under one trip photo. comment()
 * puts replies straight into the fake backend's photo. open() starts the screen with the photo's
 * id and url, gives it window focus and idles past the first fetch's delay. It then waits for an
 * exact row count, where row 0 is the photo itself and every later row is a reply. send() types
 * into the reply bar and presses send. Tests check rows, stored comments, messages to the photo's
 * owner and the refusal toasts.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import backend.Accounts;
import backend.Backend;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.Personal_Trips_Replay_Data;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalAllReplayActivityTest {

	/**
	 * Bypasses the reply UI: the comment is attached to the photo with a fresh backend id and a
	 * fixed creation time.
	 */
	private static void comment(Photos.Photo p, Accounts.User u, String body) {
		Photos.Comment c = new Photos.Comment();
		c.id = backend().newId();
		c.uid = u.uid;
		c.body = body;
		c.createTime = "1700000000";
		p.comments.add(c);
	}

	/** Opens the replies of a photo as the trip screen does; rows are the photo plus the replies. */
	private static ListView open(Photos.Photo p, int rows) throws Exception {
		// The screen needs both the photo id to fetch replies and the image url to show as row 0.
		Intent i = new Intent().putExtra("pid", p.id).putExtra("imageUrl", p.url);
		PersonalAllReplayActivity a = Robolectric.buildActivity(PersonalAllReplayActivity.class, i).setup().windowFocusChanged(true).get();
		// 300 ms passes the 250 ms delay before the first fetch, so the wait below sees real rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView list = (ListView) a.findViewById(R.id.invitelistview);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static String body(ListView list, int row) {
		return ((Personal_Trips_Replay_Data) list.getAdapter().getItem(row)).body;
	}

	private static void send(ListView list, String text) {
		((EditText) list.getRootView().findViewById(R.id.replaybar)).setText(text);
		list.getRootView().findViewById(R.id.sendbutton).performClick();
	}

	@Test
	public void listTheRepliesPageByPage() throws Exception {
		Photos.Photo p = trip(user("ann"), "").photos.get(0);
		Accounts.User bob = user("bob");
		for (int i = 0; i < 31; i++) {
			comment(p, bob, "reply " + i);
		}
		// The first page holds 30 replies, so the 31 rows are the photo plus replies 0 to 29, and
		// "reply 30" is left for the next page.
		ListView list = open(p, 31);
		assertEquals(p.url, body(list, 0));
		assertEquals("reply 29", body(list, 30));
		list.getAdapter().getView(30, null, list); // showing the last row loads the next page
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 32);
		assertEquals("reply 30", body(list, 31));
	}

	@Test
	public void replyToThePhotoAndToOneReply() throws Exception {
		Accounts.User ann = user("ann"), bob = user("bob");
		Photos.Photo p = trip(ann, "").photos.get(0);
		comment(p, bob, "Nice");
		login("cid");
		ListView list = open(p, 2);
		// Spaces are trimmed before storing; a reply to the photo itself has an empty atUid.
		send(list, " Lovely light ");
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Lovely light", body(list, 2));
		assertEquals("", p.comments.get(1).atUid);
		// The reply button on bob's row switches the bar into replying to bob, shown in its hint.
		list.getAdapter().getView(1, null, list).findViewById(R.id.pic_replay).performClick();
		EditText bar = (EditText) list.getRootView().findViewById(R.id.replaybar);
		assertEquals("Reply to  " + bob.nickname + ":", bar.getHint().toString());
		send(list, "Thanks");
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 4);
		// The second reply is stored with bob as its target, yet the message still goes to the
		// photo's owner, and each of the two replies counts toward her unread total.
		assertEquals(bob.uid, p.comments.get(2).atUid);
		assertEquals(2, ann.unreadMessages);
		Photos.Message m = backend().photos.messages.get(backend().photos.messages.size() - 1);
		assertEquals(ann.uid, m.toUid);
		assertEquals("Thanks", m.json.getString("content"));
		PersonalAllReplayActivity a = (PersonalAllReplayActivity) list.getContext();
		// Leaving reports "isaddone" true in the result once a reply was added.
		a.onBackPressed(); // the trip screen reloads when told a reply was added
		assertEquals(true, shadowOf(a).getResultIntent().getBooleanExtra("isaddone", false));
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		Photos.Photo p = trip(user("ann"), "").photos.get(0);
		login("bob");
		ListView list = open(p, 1);
		send(list, "   ");
		assertEquals("Reply cannot be empty", toast());
		// A whitespace-only reply is refused on the device, and nothing reaches the photo.
		assertEquals(0, p.comments.size());
	}

	@Test
	public void aLoggedOutReplyIsRefused() throws Exception {
		Photos.Photo p = trip(user("ann"), "").photos.get(0);
		comment(p, user("bob"), "Nice");
		logout();
		// Logged out, the list still loads; the reply-to button is refused at once with a toast.
		ListView list = open(p, 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.pic_replay).performClick();
		assertEquals("Please log in first", toast());
		send(list, "Hello");
		// Sending is not stopped on the device: the toast text is the server's refusal, and no
		// comment is added.
		TestBackend.waitFor(() -> "please log in".equals(toast()));
		assertEquals(1, p.comments.size());
	}

	/** Leaving within the 250 ms before the first fetch does not crash. */
	@Test
	public void leavingBeforeTheFirstFetchDoesNotCrash() throws Exception {
		Photos.Photo p = trip(user("ann"), "").photos.get(0);
		Intent i = new Intent().putExtra("pid", p.id).putExtra("imageUrl", p.url);
		// Torn down right after focus, before the delayed first fetch; idling past it must not
		// throw.
		Robolectric.buildActivity(PersonalAllReplayActivity.class, i).setup().windowFocusChanged(true).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A reply the server takes but answers without its data object fails with a toast. */
	@Test
	public void aReplyAnsweredWithoutDataFails() throws Exception {
		Photos.Photo p = trip(user("ann"), "").photos.get(0);
		// Only this photo's create request is answered with an ok result carrying no data.
		backend().route("comments/create", req -> p.id.equals(req.get("pid")) ? Backend.ok(null) : null);
		login("bob");
		ListView list = open(p, 1);
		send(list, "Hello");
		TestBackend.waitFor(() -> toast() != null);
		// The failed reply adds no row, leaving just the photo.
		assertEquals(1, list.getAdapter().getCount());
	}
}
