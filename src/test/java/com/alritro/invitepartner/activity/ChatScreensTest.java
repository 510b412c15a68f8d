/*
 * Covers the chat tab and chat room against the shared backend. It tests logging in and
 * registering from the tab, merging server contacts into the local LocalChatDao table with unread
 * counts, filtering and paging contacts, and failed pull refreshes. It also covers online user
 * search, paged room history, sending, arriving pushes and removing a contact. Most tests log in
 * with PhotosSetup.login, seed messages straight into backend().chats, open the screen, and poll
 * with TestBackend.waitFor until a list reaches the expected row count, because each load answers
 * on a background request. The unread badge and the push target live in statics on MainTabActivity
 * and YueBanMsgReceiver.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.backend;
import static com.alritro.invitepartner.activity.PhotosSetup.login;
import static com.alritro.invitepartner.activity.PhotosSetup.logout;
import static com.alritro.invitepartner.activity.PhotosSetup.toast;
import static com.alritro.invitepartner.activity.PhotosSetup.type;
import static com.alritro.invitepartner.activity.PhotosSetup.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Accounts;
import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.YueBanMsgReceiver;
import com.alritro.invitepartner.adapter.ChatRoomItem1;
import com.alritro.invitepartner.adapter.ChatRoomItem2;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.ChatC4Search;
import com.alritro.invitepartner.data.ChatItem;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.PullToRefreshListView;
import com.alritro.invitepartner.utils.db.ChatC;
import com.alritro.invitepartner.utils.db.LocalChatDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/** The chat tab, started as the tab host starts it. */
	private static OnlineChatActivity chatTab() {
		// The host is built first; the unread badge this class checks is read from
		// MainTabActivity.mainTabActivity.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		return Robolectric.buildActivity(OnlineChatActivity.class).setup().get();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The rows a list shows (its adapter's items, without header and footer). */
	private static int rows(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// A list with no adapter yet, before anything has loaded, counts as zero rows; header and
		// footer views are not data rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Object row(Activity a, int id, int i) {
		ListView lv = a.findViewById(id);
		// Offset by the header count, so index 0 is the first data row.
		return lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
	}

	@Test
	public void chatTabLoginAndRegisterCheckTheirFields() {
		// Clears the saved login so the tab shows its login form instead of the contacts.
		logout();
		OnlineChatActivity a = chatTab();
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginnone).getVisibility());
		// A blank email is refused before the password is looked at.
		type(a, R.id.maillocal, " ");
		a.findViewById(R.id.loginbutton).performClick();
		assertEquals(text(R.string.emailn), toast());
		type(a, R.id.maillocal, "ann@mail.example");
		a.findViewById(R.id.loginbutton).performClick();
		assertEquals(text(R.string.passwordrn), toast());
		PhotosSetup.checkTabRegisterForm(a);
	}

	@Test
	public void logInFromTheChatTabThenSeeTheContacts() throws Exception {
		logout();
		Accounts.User me = user("chatter"), friend = user("friend");
		// The password is set on the backend record so the form can log in with it.
		me.password = "pw_123";
		me.bgImage = "http://img.photos.example/chatter-bg.jpg";
		backend().chats.send(friend, me, "hello there");
		OnlineChatActivity a = chatTab();
		type(a, R.id.maillocal, me.email);
		type(a, R.id.passwordt, "pw_123");
		a.findViewById(R.id.loginbutton).performClick();
		// After login the tab loads the contacts; one row means the friend's message has arrived.
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginsuccess).getVisibility());
		assertEquals(me.token, new LoginHelp(a).getToken());
		assertEquals(me.bgImage, new LoginHelp(a).getAvatarBG());
		assertEquals(me.uid, JPushInterface.alias);
		assertEquals("hello there", ((ChatC) row(a, R.id.interestedlist, 0)).message);
	}

	@Test
	public void registerFromTheChatTab() throws Exception {
		logout();
		OnlineChatActivity a = chatTab();
		// newId keeps the name and email unique among tests sharing the backend.
		String name = "newbie" + backend().newId();
		type(a, R.id.registenick, name);
		type(a, R.id.registepasw1, "pw_123");
		type(a, R.id.registepasw2, "pw_123");
		type(a, R.id.registeemail, name + "@mail.example");
		a.findViewById(R.id.rigistebutton).performClick();
		TestBackend.waitFor(() -> View.VISIBLE == a.findViewById(R.id.loginsuccess).getVisibility());
		Accounts.User u = backend().accounts.byEmail(name + "@mail.example");
		assertEquals(name, u.nickname);
		assertEquals(u.token, new LoginHelp(a).getToken());
	}

	@Test
	public void contactsAreMergedIntoTheLocalTableWithTheUnreadBadge() throws Exception {
		Accounts.User me = login("me"), ann = user("ann"), bob = user("bob");
		backend().chats.send(ann, me, "hi");
		backend().chats.send(ann, me, "are you there?");
		backend().chats.send(me, bob, "see you");
		OnlineChatActivity a = chatTab();
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 2);
		LocalChatDao db = new LocalChatDao(a);
		// Counts come from messages addressed to me: ann sent two, and bob's only message was sent
		// by me, so he gets 0.
		assertEquals("2", db.selectBy(ann.uid).unread);
		assertEquals("0", db.selectBy(bob.uid).unread);
		assertEquals(me.uid, db.selectBy(bob.uid).userId);
		db.destroy();
		// 1 although ann has two unread messages, so the count is of contacts with unread
		// messages, not of messages.
		assertEquals(1, new LoginHelp(a).getIcount());
		assertEquals(View.VISIBLE, MainTabActivity.mainTabActivity.findViewById(R.id.unreadchat).getVisibility());
	}

	@Test
	public void filterContactsByNicknameAndOpenAChatMarksItRead() throws Exception {
		Accounts.User me = login("me"), ann = user("ann"), bob = user("bob");
		backend().chats.send(ann, me, "hi");
		backend().chats.send(bob, me, "yo");
		OnlineChatActivity a = chatTab();
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 2);
		// Filtering works on the loaded rows, so the count changes without a wait.
		type(a, R.id.searchbar, ann.nickname);
		assertEquals(1, rows(a, R.id.interestedlist));
		ListView lv = a.findViewById(R.id.interestedlist);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ann.uid, open.getStringExtra("userId"));
		assertEquals(ann.nickname, open.getStringExtra("toTextV"));
		assertEquals(me.token, open.getStringExtra("userToken"));
		LocalChatDao db = new LocalChatDao(a);
		// Opening the chat resets ann's unread count in the local table.
		assertEquals("0", db.selectBy(ann.uid).unread);
		db.destroy();
	}

	/** Clearing the search box after a second page shows the first local page, not the matches and page 2. */
	@Test
	public void clearingTheSearchAfterPagingShowsTheFirstPage() throws Exception {
		Accounts.User me = login("me"), newest = null;
		// Each loop round adds a new contact, 30 in all, with newest ending as the last one added.
		for (int i = 0; i < 30; i++) {
			newest = user("pal");
			backend().chats.send(newest, me, "hi");
			// one second apart, so the local table's order by time is the order of the pages
			backend().chats.contacts.get(me.uid).get(i).sent = String.valueOf(1700000000 + i);
		}
		OnlineChatActivity a = chatTab();
		// The first page shows 28 contacts.
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 28);
		ListView lv = a.findViewById(R.id.interestedlist);
		// Binding the first page's last row asks for the next page, which brings the other 2.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 27, null, lv);
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 30);
		type(a, R.id.searchbar, newest.nickname);
		assertEquals(1, rows(a, R.id.interestedlist));
		// Clearing must show the first local page again: 28 rows led by the newest contact, whose
		// sent time is 1700000029.
		type(a, R.id.searchbar, "");
		assertEquals(28, rows(a, R.id.interestedlist));
		assertEquals(newest.uid, ((ChatC) row(a, R.id.interestedlist, 0)).uid);
	}

	/** A pull refresh of the contacts that the server fails ends the pull. */
	@Test
	public void aFailedPullRefreshOfTheContactsEnds() throws Exception {
		Accounts.User me = login("me"), ann = user("ann");
		backend().chats.send(ann, me, "hi");
		boolean[] down = { false };
		// Returning null lets the backend answer as usual. Once down is set, requests with me's
		// token fail instead.
		backend().route("chat/contacts", req -> {
			if (down[0] && me.token.equals(req.get("token"))) {
				throw new Exception("down");
			}
			return null;
		});
		OnlineChatActivity a = chatTab();
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist) == 1);
		down[0] = true;
		PullToRefreshListView lv = a.findViewById(R.id.interestedlist);
		// prepareForRefresh then onRefresh drive the pull as the gesture would.
		lv.prepareForRefresh();
		lv.onRefresh();
		TestBackend.waitFor(() -> text(R.string.requesterr).equals(toast()));
		// The failure callback must end the refreshing state, or the pull would stay open.
		assertFalse(lv.isRefreshingData());
	}

	@Test
	public void searchUsersOnlineThenOpenAChatOrASpace() throws Exception {
		Accounts.User me = login("me"), zed = user("zedsearch");
		// keyWords in the start intent runs the search as the screen opens.
		Intent start = new Intent().putExtra("keyWords", zed.nickname);
		SearchChatOnlineActivity a = Robolectric.buildActivity(SearchChatOnlineActivity.class, start).setup().get();
		TestBackend.waitFor(() -> rows(a, R.id.listv) == 1);
		assertEquals(zed.uid, ((ChatC4Search) row(a, R.id.listv, 0)).uid);
		ListView lv = a.findViewById(R.id.listv);
		lv.performItemClick(null, 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(zed.uid, chat.getStringExtra("userId"));
		// Clicking the avatar in a row opens that user's space, while clicking the row opens a
		// chat.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_avatar).performClick();
		Intent space = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(zed.uid, space.getStringExtra("U_id"));
	}

	private static ChatRoomActivity chatRoom(Accounts.User me, Accounts.User other) {
		Intent start = new Intent().putExtra("userToken", me.token).putExtra("userId", other.uid)
				.putExtra("toTextV", other.nickname);
		return Robolectric.buildActivity(ChatRoomActivity.class, start).setup().get();
	}

	@Test
	public void chatRoomHistoryIsPagedByBeforeWithEachSideOnItsOwnSide() throws Exception {
		Accounts.User me = login("me"), ann = user("ann");
		// 35 messages that alternate by sender: even i from ann, odd i from me, m0 through m34.
		for (int i = 0; i < 35; i++) {
			backend().chats.send(i % 2 == 0 ? ann : me, i % 2 == 0 ? me : ann, "m" + i);
		}
		ChatRoomActivity a = chatRoom(me, ann);
		// The first page is the latest 30 messages, m5 to m34, oldest at the top.
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 30);
		assertEquals("m5", ((ChatItem) row(a, R.id.invitelistview, 0)).message);
		assertEquals("m34", ((ChatItem) row(a, R.id.invitelistview, 29)).message);
		ListView lv = a.findViewById(R.id.invitelistview);
		// Row 29 is m34 from ann and row 28 is m33 from me, so each side gets its own item view.
		assertTrue(lv.getAdapter().getView(29, null, lv) instanceof ChatRoomItem1);
		assertTrue(lv.getAdapter().getView(28, null, lv) instanceof ChatRoomItem2);
		// back at the top, a pull loads the page before the oldest message
		lv.setSelection(0);
		// Lets the scroll to the top settle before the gesture starts.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefresh pull = a.findViewById(R.id.pullmyChat);
		// Down, a move 390 px lower over 500 ms, then up: a downward drag at the top of the list
		// that starts the pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 400, 0));
		// The 5 older messages m0 to m4 load through the before parameter, and the pull closes
		// afterwards.
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 35);
		assertEquals("m0", ((ChatItem) row(a, R.id.invitelistview, 0)).message);
		assertEquals(PullToRefresh.STATE_CLOSE, pull.getMyState());
	}

	@Test
	public void sendAMessageAndAnEmptyOneIsRefused() throws Exception {
		Accounts.User me = login("me"), ann = user("ann");
		backend().chats.send(ann, me, "hi");
		ChatRoomActivity a = chatRoom(me, ann);
		// the history has loaded, so the sent message comes from the send alone
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 1);
		a.findViewById(R.id.sendbutton).performClick();
		// An empty reply is refused locally with the cannot-be-empty toast.
		assertEquals(a.getString(R.string.cannotnone, a.getString(R.string.replay_value)), toast());
		// The % and & must survive the request unchanged, as the backend's last record shows.
		type(a, R.id.replaybar, "50% off & more");
		a.findViewById(R.id.sendbutton).performClick();
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 2);
		assertEquals("50% off & more", backend().chats.records.get(backend().chats.records.size() - 1).message);
		assertEquals(me.uid, ((ChatItem) row(a, R.id.invitelistview, 1)).from);
		// The reply field is emptied after a send.
		assertEquals("", ((EditText) a.findViewById(R.id.replaybar)).getText().toString());
	}

	@Test
	public void aMessageArrivingWhileTheRoomIsOpenShowsAndAnotherIsCounted() throws Exception {
		Accounts.User me = login("me"), ann = user("ann"), bob = user("bob");
		backend().chats.send(ann, me, "hi");
		ChatRoomActivity a = chatRoom(me, ann);
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 1);
		// The open room registers itself as the receiver's push target.
		assertEquals(a, YueBanMsgReceiver.pushTarget);
		backend().chats.send(ann, me, "ping");
		// The push only signals; the room fetches the message from the server, so the backend send
		// comes first.
		push(a, "{\"type\":\"1\",\"uid\":\"" + ann.uid + "\",\"msg\":\"ping\"}");
		TestBackend.waitFor(() -> rows(a, R.id.invitelistview) == 2);
		assertEquals("ping", ((ChatItem) row(a, R.id.invitelistview, 1)).message);
		int count = new LoginHelp(a).getIcount();
		// A push from another contact adds no row to this room and raises the unread count by one
		// instead.
		push(a, "{\"type\":\"1\",\"uid\":\"" + bob.uid + "\",\"msg\":\"yo\"}");
		assertEquals(count + 1, new LoginHelp(a).getIcount());
		assertEquals(2, rows(a, R.id.invitelistview));
	}

	/** A push as the push service broadcasts it. */
	private static void push(Activity a, String json) {
		// Sent with the app's package as category, as the push service does; idling delivers it on
		// the main looper.
		a.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(a.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void removeTheContactFromItsRoomAndTheChatTab() throws Exception {
		Accounts.User me = login("me"), ann = user("ann");
		backend().chats.send(ann, me, "hi");
		OnlineChatActivity tab = chatTab();
		TestBackend.waitFor(() -> rows(tab, R.id.interestedlist) == 1);
		ListView lv = tab.findViewById(R.id.interestedlist);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		// Built from the intent the tab started, so it carries the same extras.
		ChatRoomActivity a = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
		a.findViewById(R.id.title_bar_right).performClick();
		// Confirming the removal dialog sends the delete; the room finishes once the server
		// answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(backend().chats.contacts.get(me.uid).isEmpty());
		// Handing the room's result back to the tab drops the row and ann's entry in the local
		// table.
		shadowOf(tab).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(0, rows(tab, R.id.interestedlist));
		LocalChatDao db = new LocalChatDao(tab);
		assertNull(db.selectBy(ann.uid));
		db.destroy();
	}
}
