/*
 * Drives the settings screen one row at a time and checks each row's effect: logout, the version
 * check and update download, feedback, cache clearing, and the password and profile screens. Every
 * test starts logged out. Dialogs are answered through confirm(), which presses the latest alert's
 * positive button and then runs the main looper, so work the click posts has finished before the
 * asserts. Tests that raise the backend's latestVersion to "1.1" put back "1.0" in finally, so
 * later tests meet the version they expect.
 */
package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import backend.Backend;
import backend.Spaces;
import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.UpdateService;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.config.LoginHelp;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen the "me" tab's title bar opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingMessActivityTest {

	private Backend backend;

	@Before
	public void setUp() {
		// The backend is fetched per test and kept for the version field and the update's APK
		// bytes.
		backend = PhotosSetup.backend();
		// The login lives in LoginHelp's statics, so a login from an earlier test would otherwise
		// show the logged-in rows.
		PhotosSetup.logout();
	}

	private static SettingMessActivity start() {
		return Robolectric.buildActivity(SettingMessActivity.class).setup().get();
	}

	private static void confirm() {
		// Only the most recent alert is answered; with several dialogs open, the earlier ones stay
		// untouched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted, such as finishing the
		// activity or showing a toast.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void logOutAfterTheConfirm() {
		PhotosSetup.login("out");
		SettingMessActivity a = start();
		a.findViewById(R.id.loginout).performClick();
		// After the logout is confirmed, the saved login is gone, the push alias no longer holds a
		// user id, and the screen finishes.
		confirm();
		assertFalse(new LoginHelp(a).isLogin());
		assertEquals("fuck", JPushInterface.alias);
		assertTrue(a.isFinishing());
		// A new instance, started logged out, must hide both the logout row and the
		// change-password row.
		a = start();
		assertEquals(View.GONE, a.findViewById(R.id.loginout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.xgmima).getVisibility());
	}

	@Test
	public void checkForANewVersionWhenUpToDate() throws Exception {
		SettingMessActivity a = start();
		a.findViewById(R.id.gxlayout).performClick();
		// Uses the version the backend already reports, "1.0", so the check ends in the up-to-date
		// toast instead of a dialog.
		TestBackend.waitFor(() -> a.getString(R.string.is_thenew_versions).equals(PhotosSetup.toast()));
	}

	@Test
	public void aNewerVersionIsDownloadedOnUpdate() throws Exception {
		backend.spaces.latestVersion = "1.1";
		try {
			SettingMessActivity a = start();
			a.findViewById(R.id.gxlayout).performClick();
			// The version check answers asynchronously, so the test waits for the dialog before
			// reading it.
			TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog message ends with the offered version, "1.1".
			assertTrue(shadowOf(dialog).getMessage().toString().endsWith("1.1"));
			// an optional update can be ignored
			assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			confirm();
			assertTrue(a.isFinishing());
			List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
			// Takes the last started service, since earlier tests may have started services on the
			// same application.
			Intent service = started.get(started.size() - 1);
			assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
			assertEquals(Spaces.APK, service.getStringExtra("url"));
			// The service is not run automatically, so the test creates it with the started intent
			// and delivers one start command (flags 0, start id 1).
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			File apk = new File(Constants.Paht.DOWNLOAD, "InvitePartner.apk");
			byte[] expected = backend.spaces.apk();
			// Waits until the file on disk reaches the full APK length, then compares it byte for
			// byte.
			TestBackend.waitFor(() -> apk.length() == expected.length);
			assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		} finally {
			backend.spaces.latestVersion = "1.0";
		}
	}

	@Test
	public void feedbackOpensTheFeedbackService() {
		// The feedback service counts how often it is opened, so the test compares against the
		// count before the tap.
		int before = UMFeedbackService.opened;
		start().findViewById(R.id.yjlayout).performClick();
		assertEquals(before + 1, UMFeedbackService.opened);
	}

	@Test
	public void clearTheCacheAfterTheConfirm() throws Exception {
		SettingMessActivity a = start();
		// A one-byte file is placed in the app's image folder so the clear has something to
		// delete.
		File cached = new File(Constants.Paht.InvitePartner, "old.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		a.findViewById(R.id.cllayout).performClick();
		confirm();
		assertEquals(a.getString(R.string.clears_yet), PhotosSetup.toast());
		assertFalse(cached.exists());
	}

	@Test
	public void changePasswordAndEditProfileOpenForTheAccountsAllowed() {
		// PhotosSetup.login saves the seventh field as "0", which allows both the password and
		// profile screens.
		PhotosSetup.login("pass");
		SettingMessActivity a = start();
		a.findViewById(R.id.xgmima).performClick();
		assertEquals(EditPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.xggezl).performClick();
		assertEquals(EditPersonalMesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// an account from another site keeps its password there
		new LoginHelp(a).saveLogin("1", "t", "n", "", "", "", "1", "1", "");
		a.findViewById(R.id.xgmima).performClick();
		assertEquals(a.getString(R.string.user8264conot_pass), PhotosSetup.toast());
	}

	/** A double tap opens two dialogs: Ignore on one, then Update on the other does not crash. */
	@Test
	public void updateOnOneDialogAfterIgnoreOnTheOther() throws Exception {
		backend.spaces.latestVersion = "1.1";
		try {
			SettingMessActivity a = start();
			a.findViewById(R.id.gxlayout).performClick();
			a.findViewById(R.id.gxlayout).performClick();
			// Two taps start two version checks; only AlertDialogs among the shown dialogs are
			// counted until both have appeared.
			TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count() == 2);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			((AlertDialog) shown.get(shown.size() - 2)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			confirm();
		} finally {
			// Puts back the version the other tests rely on, even when the test fails.
			backend.spaces.latestVersion = "1.0";
		}
	}
}
