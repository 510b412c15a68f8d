/*
 * Robolectric tests of push handling and the presence ping, each run against a backend that
 * TestBackend.start returns. push sends the broadcast the push library delivers, then runs the
 * main looper so the receiver and any UI changes finish before the asserts. The tests check the
 * counters in LoginHelp, the badges on MainTabActivity, the notification and its intent, the
 * contact reload in the local table, and the presence entry that CoreService's ping records.
 */
package com.alritro.invitepartner;

import static com.alritro.invitepartner.activity.PhotosSetup.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.Accounts;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.activity.MainTabActivity;
import com.alritro.invitepartner.activity.MessageActivity;
import com.alritro.invitepartner.activity.OnlineChatActivity;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.utils.db.LocalChatDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndPingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Backend backend = TestBackend.start();

	/** A push as the push service broadcasts it. */
	private void push(String json) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, json));
		// Without idling, the receiver would not yet have run when the asserts read the counters.
		shadowOf(app.getMainLooper()).idle();
	}

	@Test
	public void aPushRaisesTheCountsAndShowsANotificationOpeningTheMessages() {
		// Clears the chat screen a previous test may have registered, so that the push goes
		// through the notification path.
		YueBanMsgReceiver.pushTarget = null;
		MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		LoginHelp lp = new LoginHelp(app);
		// Zeroed counts make the expected values of 1 exact.
		lp.setConptCount(0);
		lp.setConptMesCount(0);
		lp.setIDS(null);
		push("{\"type\":\"1\",\"uid\":\"42\",\"title\":\"Ann\",\"msg\":\"hi\"}");
		// A type 1 push counts one chat and stores the sender's uid.
		assertEquals(1, lp.getIcount());
		assertEquals("42", lp.getIDS());
		assertTrue(lp.getHasNewConTact());
		assertEquals(View.VISIBLE, host.findViewById(R.id.unreadchat).getVisibility());
		// A type 2 push raises the message count instead.
		push("{\"type\":\"2\",\"title\":\"Reply\",\"msg\":\"nice photo\"}");
		assertEquals(1, lp.getMesIcount());
		assertEquals(View.VISIBLE, host.findViewById(R.id.unreadcon).getVisibility());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("nice photo", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("push.msg", false));
	}

	@Test
	public void aChatPushGoesToTheRegisteredScreenWhichReloadsTheContacts() throws Exception {
		// me logs in last and is the user whose contacts the app loads.
		Accounts.User ann = login("ann"), me = login("me");
		backend.chats.send(ann, me, "hi");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		OnlineChatActivity chat = Robolectric.buildActivity(OnlineChatActivity.class).setup().get();
		assertEquals(chat, YueBanMsgReceiver.pushTarget);
		LocalChatDao db = new LocalChatDao(app);
		// Waits until the contacts loaded at start-up reach the local table, so the later check
		// sees a change and not the first load.
		TestBackend.waitFor(() -> db.selectBy(ann.uid) != null);
		backend.chats.send(ann, me, "ping");
		push("{\"type\":\"1\",\"uid\":\"" + ann.uid + "\",\"title\":\"Ann\",\"msg\":\"ping\"}");
		// the reloaded contact is merged into its local row
		TestBackend.waitFor(() -> "ping".equals(db.selectBy(ann.uid).message));
		// Two messages from ann, both unread.
		assertEquals("2", db.selectBy(ann.uid).unread);
		// With isPage false, size and offset are ignored; a single row shows the reload merged
		// into the existing row and added none.
		assertEquals(1, db.selectList(me.uid, 0, 0, false).size());
		db.destroy();
	}

	@Test
	public void thePingReportsPresence() throws Exception {
		Accounts.User me = login("pinger");
		// startCommand with flags 0 and start id 1 runs the service's handling of the ping action.
		Robolectric.buildService(CoreService.class, new Intent("com.alritro.invitepartner.ping")).create()
				.startCommand(0, 1);
		TestBackend.waitFor(() -> backend.chats.presence.containsKey(me.uid));
	}
}
