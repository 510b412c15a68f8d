/*
 * Tests the tab host MainTabActivity and the application's location hook. start builds the host
 * with the tab index in the "isTheTabItem" extra. The tests cover tab selection and the static
 * host reference, unread badges refreshed from LoginHelp counts by onRefreshUnCount, the time
 * panel opened by onClickTimeSelect and its callback, onInvisible closing whichever panel or menu
 * is open, the menu shown by onSetViewIml, and a location update passing its city to the app's
 * callBack.
 */
package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alritro.invitepartner.BMapApiDemoApp;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.LoginHelp;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	private MainTabActivity start(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		// The index picks both the current tab and its radio button; 3 gives radio_button3.
		intent.putExtra("isTheTabItem", tab);
		return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
	}

	@Test
	public void opensTheTabTheIntentNames() {
		MainTabActivity host = start(3);
		assertTrue(((RadioButton) host.findViewById(R.id.radio_button3)).isChecked());
		assertEquals(3, host.getTabHost().getCurrentTab());
		// The static field holds the host that was just created.
		assertEquals(host, MainTabActivity.mainTabActivity);
	}

	@Test
	public void badgesFollowTheUnreadCounts() {
		MainTabActivity host = start(0);
		LoginHelp lp = new LoginHelp(host);
		lp.setConptCount(1);
		lp.setConptMesCount(4);
		// The badges change only when onRefreshUnCount reads the stored counts: a chat count of 1
		// shows the chat badge, and a message count of 4 shows "4"; zeros hide both.
		host.onRefreshUnCount();
		TextView chat = (TextView) host.findViewById(R.id.unreadchat);
		TextView mess = (TextView) host.findViewById(R.id.unreadcon);
		assertEquals(View.VISIBLE, chat.getVisibility());
		assertEquals("4", mess.getText().toString());
		lp.setConptCount(0);
		lp.setConptMesCount(0);
		host.onRefreshUnCount();
		assertEquals(View.GONE, chat.getVisibility());
		assertEquals(View.GONE, mess.getVisibility());
	}

	@Test
	public void timePanelHandsTheChosenDayAndRangeToItsCaller() {
		MainTabActivity host = start(0);
		// The array lets the anonymous callback record around, seconds and isNone for the asserts.
		final Object[] got = new Object[3];
		// Built without setup, only as the outer instance the inner IntefaceClick class needs.
		AllContentsActivity outer = Robolectric.buildActivity(AllContentsActivity.class).get();
		host.onClickTimeSelect(outer.new IntefaceClick() {
			@Override
			public void onRefreshView(String around, long seconds, String s, boolean isNone, boolean small) {
				got[0] = around;
				got[1] = seconds;
				got[2] = isNone;
			}
		});
		View panel = host.findViewById(R.id.isTheVisible);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Confirming without changes passes "fromto", today's local midnight in seconds, and
		// isNone false, then hides the panel.
		host.findViewById(R.id.buttonyes).performClick();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		assertEquals("fromto", got[0]);
		assertEquals(today.getTimeInMillis() / 1000, got[1]);
		assertEquals(false, got[2]);
		assertEquals(View.GONE, panel.getVisibility());
		// Returns false when nothing is open to close.
		assertFalse(host.onInvisible());
		host.onClickTimeSelect(null);
	}

	@Test
	public void onInvisibleClosesAnOpenPanel() {
		MainTabActivity host = start(0);
		AllContentsActivity outer = Robolectric.buildActivity(AllContentsActivity.class).get();
		// An empty subclass is enough, since this test never confirms.
		host.onClickTimeSelect(outer.new IntefaceClick() {
		});
		// true means a panel was open and is now hidden.
		assertTrue(host.onInvisible());
		assertEquals(View.GONE, host.findViewById(R.id.isTheVisible).getVisibility());
		assertFalse(host.onInvisible());
		// A null listener still shows the menu, and onInvisible closes it too.
		host.onSetViewIml(null, 1);
		assertTrue(host.onInvisible());
		assertEquals(View.GONE, host.checkbox.getVisibility());
		host.onClickTimeSelect(null);
	}

	@Test
	public void menuFirstButtonAsksForTheFirstChoice() {
		MainTabActivity host = start(3);
		// -1 shows whether the menu ever called back.
		final int[] tag = { -1 };
		host.onSetViewIml(new SettingsActivity.ClickAlertView() {
			public void clickGoTo(int t) {
				tag[0] = t;
			}
		}, 1);
		assertEquals(View.VISIBLE, host.checkbox.getVisibility());
		assertEquals(host.getString(R.string.personal_want_to),
				((TextView) host.findViewById(R.id.p_want_to)).getText().toString());
		host.findViewById(R.id.p_want_to).performClick();
		// The first button passes 1 and closes the menu.
		assertEquals(1, tag[0]);
		assertEquals(View.GONE, host.checkbox.getVisibility());
	}

	@Test
	public void locationListenerHandsTheCityToTheCallback() {
		BMapApiDemoApp app = (BMapApiDemoApp) RuntimeEnvironment.getApplication();
		final String[] city = new String[1];
		app.callBack = c -> city[0] = c;
		// The location the client reports is set before start.
		LocationClient.setHostLocation(new BDLocation(39.9, 116.4, "Beijing"));
		app.mLocationClient.start();
		// The update is delivered through the main looper, so idling runs it.
		ShadowLooper.idleMainLooper();
		assertEquals("Beijing", city[0]);
		// Stopped after the check so no updates go on past this test.
		app.mLocationClient.stop();
	}
}
