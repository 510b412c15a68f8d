/*
 * Tests the "me" tab inside its host: the login and register forms when logged out, then the
 * user's own space when logged in. start() builds the host and then the tab, and keeps the host,
 * because the tab's pop-up menu (its checkbox panel and the p_want_to and p_yet_to buttons) sits
 * in the host's views. Logged-in tests go through mine(), which waits until the "been to" and
 * "want to" sections have children, so later lookups find rows already bound. Data is seeded
 * through PhotosSetup and the backend, and the background loads are awaited with
 * TestBackend.waitFor. The tests cover the profile header, footprint rows, the add menu, trip rows
 * with deletion and photo adding, the title bar, avatar and background uploads, and the drawn
 * pixels.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.PhotosSetup.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;
import backend.Photos;
import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.config.LoginHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The "me" tab (tab 3): its login and register forms, then my own space. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Backend backend;
	/**
	 * The host is kept, because the menu the tab opens is found through the host's views rather
	 * than the tab's.
	 */
	private MainTabActivity host;

	@Before
	public void setUp() {
		backend = PhotosSetup.backend();
		// the login lives in LoginHelp's statics, which outlast a test
		PhotosSetup.logout();
	}

	/** The host first, as the tab runs inside it, then the tab. */
	private SettingsActivity start() {
		host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** My tab, logged in, once my trips and meets are shown. */
	private SettingsActivity mine() throws Exception {
		SettingsActivity a = start();
		// Both sections fill asynchronously; each gets at least one child, e.g. the no-trips text
		// when the user has none.
		TestBackend.waitFor(() -> count(a, R.id.yetgorelativelayout) > 0 && count(a, R.id.wanttorelativelayout) > 0);
		return a;
	}

	/** The text the "been to" part shows when it has no trips. */
	private static String noTrips(Activity a) {
		// Returns null when the "been to" section holds no personal_none view, that is, when it
		// lists trips instead.
		View none = a.findViewById(R.id.yetgorelativelayout).findViewById(R.id.personal_none);
		return none == null ? null : ((TextView) none).getText().toString();
	}

	private static int count(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	@Test
	public void loginChecksItsFields() {
		SettingsActivity a = start();
		a.findViewById(R.id.loginbutton).performClick();
		// With both fields empty, the email is checked first, so its toast comes before the
		// password's.
		assertEquals(a.getString(R.string.emailn), PhotosSetup.toast());
		type(a, R.id.maillocal, "ann@mail.example");
		a.findViewById(R.id.loginbutton).performClick();
		assertEquals(a.getString(R.string.passwordrn), PhotosSetup.toast());
	}

	@Test
	public void registerChecksItsFieldsInOrder() {
		SettingsActivity a = start();
		a.findViewById(R.id.registebtn).performClick();
		// The register button swaps the login form for the register form before its fields are
		// filled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.thislayoutregiste).getVisibility());
		PhotosSetup.checkTabRegisterForm(a);
	}

	@Test
	public void registerThenSeeMyProfile() throws Exception {
		SettingsActivity a = start();
		a.findViewById(R.id.registebtn).performClick();
		// newId gives a fresh nickname and email on each run, so the registration is never refused
		// as a duplicate.
		type(a, R.id.registenick, "Reg" + backend.newId());
		type(a, R.id.registepasw1, "pw_123");
		type(a, R.id.registepasw2, "pw_123");
		type(a, R.id.registeemail, "reg" + backend.newId() + "@mail.example");
		a.findViewById(R.id.rigistebutton).performClick();
		TestBackend.waitFor(() -> new LoginHelp(a).isLogin());
		// The user is found in the backend by the token the app saved, which shows the
		// registration reached the backend.
		Accounts.User u = backend.accounts.byToken(new LoginHelp(a).getToken());
		assertEquals(u.nickname, text(a, R.id.per_header_name));
		assertEquals(View.GONE, a.findViewById(R.id.loginnone).getVisibility());
		// A new user has no trips, so the "been to" section shows personal_none_go formatted with
		// the nickname.
		TestBackend.waitFor(() -> a.getString(R.string.personal_none_go, u.nickname).equals(noTrips(a)));
	}

	@Test
	public void logInAndSeeMyProfile() throws Exception {
		Accounts.User u = PhotosSetup.user("me");
		u.password = "pw_123";
		u.remark = "On the road";
		// Sex "2" must be shown as the woman string.
		u.sex = "2";
		// A trip with no photos, giving exactly one row in the "been to" section.
		PhotosSetup.trip(u);
		backend.spaces.addMeet(u.uid, "Lhasa", "1700000000", "1702000000");
		SettingsActivity a = start();
		type(a, R.id.maillocal, u.email);
		type(a, R.id.passwordt, "pw_123");
		a.findViewById(R.id.loginbutton).performClick();
		TestBackend.waitFor(() -> new LoginHelp(a).isLogin()
				&& count(a, R.id.wanttorelativelayout) > 0);
		assertEquals(u.token, new LoginHelp(a).getToken());
		// After login the push alias is set to the user's uid.
		assertEquals(u.uid, JPushInterface.alias);
		assertEquals(View.VISIBLE, a.findViewById(R.id.personallist).getVisibility());
		assertEquals(u.nickname, text(a, R.id.per_header_name));
		assertEquals("On the road", text(a, R.id.per_header_nal_value));
		assertEquals(a.getString(R.string.woman), text(a, R.id.per_header_sex_value));
		TestBackend.waitFor(() -> count(a, R.id.yetgorelativelayout) == 1);
		assertEquals("Lhasa", text(a, R.id.personal_want_loc));
	}

	@Test
	public void myFootprintsOpenTheInviteOrMyPlans() throws Exception {
		Accounts.User u = PhotosSetup.login("steps");
		Invites.Invite i = InvitesSetup.invite(u, "Hike", 1900000000);
		// The meet's createTime is set 100 seconds before the invite's, so the invite is newer and
		// listed first.
		backend.spaces.addMeet(u.uid, "Kashgar", "", "").createTime = String.valueOf(Long.parseLong(i.createTime) - 100);
		SettingsActivity a = mine();
		ListView list = (ListView) a.findViewById(R.id.personallist);
		// the header, a first row, then my invite and my meet, newest first
		TestBackend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3);
		String[] opened = { InviteDetailActivity.class.getName(), MyPlanActivity.class.getName() };
		for (int row = 0; row < 2; row++) {
			// Rows are bound directly from the adapter, skipping the header views and the first
			// row: row 0 is the invite, row 1 the meet.
			list.getAdapter().getView(list.getHeaderViewsCount() + 1 + row, null, list).findViewById(R.id.personal_item_layout).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(opened[row], next.getComponent().getClassName());
			// The invite opens its detail with the "sticky_id" extra; the meet opens my plans with
			// the "uid" extra.
			assertEquals(row == 0 ? i.id : u.uid, next.getStringExtra(row == 0 ? "sticky_id" : "uid"));
		}
	}

	@Test
	public void addMenuOpensTheAddScreenForAMeetOrATrip() throws Exception {
		PhotosSetup.login("add");
		SettingsActivity a = mine();
		int[] buttons = { R.id.p_want_to, R.id.p_yet_to };
		for (int i = 0; i < 2; i++) {
			// The header photo opens the host's menu; it is opened again on each pass because
			// picking a button leaves it.
			a.findViewById(R.id.per_header_photo).performClick();
			assertEquals(View.VISIBLE, host.checkbox.getVisibility());
			assertEquals(a.getString(R.string.personal_yet_to), text(host, R.id.p_yet_to));
			host.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(PersonalAddTripsOrMeetsActivity.class.getName(), next.getComponent().getClassName());
			// p_want_to asks for a meet with addTripsOrMeets 1; p_yet_to asks for a trip with 2.
			assertEquals(i + 1, next.getIntExtra("addTripsOrMeets", 0));
		}
	}

	@Test
	public void myTripRowOpensTheTripOrDeletesItAfterTheConfirm() throws Exception {
		Accounts.User u = PhotosSetup.login("trip");
		Photos.Trip t = PhotosSetup.trip(u);
		SettingsActivity a = mine();
		// Each trip row's view id is its trip id parsed as an integer, so this lookup needs a
		// numeric id.
		View row = a.findViewById(Integer.parseInt(t.id));
		row.performClick();
		// Tapping a trip row relabels the first menu button to personal_have_a_look.
		assertEquals(a.getString(R.string.personal_have_a_look), text(host, R.id.p_want_to));
		host.findViewById(R.id.p_want_to).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalTripsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(t.id, next.getStringExtra("trips_id"));
		assertEquals(u.uid, next.getStringExtra("user_id"));
		// The row is tapped again because opening the detail used up the menu; this time the
		// second button asks to delete.
		row.performClick();
		host.findViewById(R.id.p_yet_to).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion runs only after the positive button; the test waits for the row view to
		// disappear.
		TestBackend.waitFor(() -> a.findViewById(Integer.parseInt(t.id)) == null);
		assertNull(backend.photos.trip(t.id));
		// With the only trip gone, the section falls back to the no-trips text.
		assertEquals(a.getString(R.string.personal_none_go, u.nickname), noTrips(a));
	}

	/** Taps the trip's add slot and picks the picture source; answers what the app started. */
	private Intent addPhoto(SettingsActivity a, Photos.Trip t, int source) {
		// The add slot is looked up inside the trip's row, which is found by its numeric id.
		a.findViewById(Integer.parseInt(t.id)).findViewById(R.id.per_item_ava_layout).performClick();
		host.findViewById(source).performClick();
		// Returns the intent the app started for a result, so the test can answer it with
		// receiveResult.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void addAPhotoToMyTripFromTheGalleryOrTheCamera() throws Exception {
		Accounts.User u = PhotosSetup.login("pics");
		Photos.Trip t = PhotosSetup.trip(u);
		SettingsActivity a = mine();
		View row = a.findViewById(Integer.parseInt(t.id));
		// A real JPEG in the cache dir gives the gallery result a file URI to read.
		File picked = new File(a.getCacheDir(), "road.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(PhotosSetup.jpeg());
		}
		Intent asked = addPhoto(a, t, R.id.p_want_to);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// Answers the gallery request with the file URI, as a content picker would.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The first photo slot of the row becomes visible once the upload finishes.
		TestBackend.waitFor(() -> row.findViewById(R.id.per_item_ava_layout1).getVisibility() == View.VISIBLE);
		// The bytes fetched from the first photo's URL with "!w600" appended must equal the picked
		// file's bytes.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), new URL(t.photos.get(0).url + "!w600").openStream().readAllBytes());
		// the camera writes the photo into the media store entry the app made for it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		asked = addPhoto(a, t, R.id.p_yet_to);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The capture intent carries a MediaStore URI in EXTRA_OUTPUT; querying its DATA column
		// gives the file path the camera must write to.
		Cursor entry = a.getContentResolver().query((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		entry.moveToFirst();
		File shot = new File(entry.getString(0));
		entry.close();
		shot.getParentFile().mkdirs();
		// The photo is written there as the camera would, and the result carries no data intent,
		// since the photo is already in place.
		Files.write(shot.toPath(), PhotosSetup.jpeg());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> row.findViewById(R.id.per_item_ava_layout2).getVisibility() == View.VISIBLE);
		// After both sources the trip holds two photos, and the second slot is shown.
		assertEquals(2, t.photos.size());
	}

	@Test
	public void titleBarOpensMessagesAndSettings() throws Exception {
		PhotosSetup.login("bar");
		SettingsActivity a = start();
		a.findViewById(R.id.title_bar_left).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.title_bar_right).performClick();
		assertEquals(SettingMessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarAndBackgroundOpenTheUploadScreenAndMyProfileReloads() throws Exception {
		Accounts.User u = PhotosSetup.login("ava");
		SettingsActivity a = start();
		a.findViewById(R.id.per_header_avatar).performClick();
		// The avatar opens UploadAvatarActivity for a result, with isTheTuPianJiHe false.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(UploadAvatarActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("isTheTuPianJiHe", false));
		a.findViewById(R.id.headerviewid).performClick();
		next = shadowOf(a).getNextStartedActivityForResult().intent;
		// The header background opens the same kind of request with isTheTuPianJiHe true.
		assertTrue(next.getBooleanExtra("isTheTuPianJiHe", false));
		// The backend's background image changes before the result arrives, so a profile reload is
		// the only way the new value can reach LoginHelp.
		u.bgImage = backend.putImage(PhotosSetup.jpeg());
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent());
		// The OK result makes the tab reload the profile, after which the saved background equals
		// the backend's new value.
		TestBackend.waitFor(() -> u.bgImage.equals(new LoginHelp(a).getAvatarBG()));
	}

	/** Whether an image view shows a picture of the colour (JPEG moves it a little) at its centre. */
	private static boolean draws(View v, int color) {
		Drawable d = ((ImageView) v).getDrawable();
		// A fading image is a TransitionDrawable; layer 1 is the picture it fades to.
		d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Only the centre pixel is sampled.
		int shown = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
		// differ by at most 8, e.g. 0xFF2E8B57 passes against a shown 0xFF308A55 (differences 2, 1
		// and 2).
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((shown >> shift & 0xFF) - (color >> shift & 0xFF)) > 8) {
				return false;
			}
		}
		return true;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inNativeGraphicsMyNewAvatarAndTripPhotoDraw() throws Exception {
		Accounts.User u = PhotosSetup.login("draw");
		Photos.Trip t = PhotosSetup.trip(u);
		SettingsActivity a = mine();
		a.findViewById(R.id.per_header_avatar).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// The upload screen's pick and upload steps run through AccountScreensTest, before the tab
		// gets its OK result.
		AccountScreensTest.pickAndUpload(false, false);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
		// 0xFF3A8EE6 is the colour the new avatar is expected to draw after pickAndUpload(false,
		// false).
		TestBackend.waitFor(() -> draws(a.findViewById(R.id.per_header_avatar), 0xFF3A8EE6));
		File picked = new File(a.getCacheDir(), "road.jpg");
		Files.write(picked.toPath(), PhotosSetup.jpeg());
		asked = addPhoto(a, t, R.id.p_want_to);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		View row = a.findViewById(Integer.parseInt(t.id));
		// 0xFF2E8B57 is the colour PhotosSetup.jpeg() fills its bitmap with, so the first photo
		// slot must show the picked photo.
		TestBackend.waitFor(() -> draws(row.findViewById(R.id.per_item_ava1), 0xFF2E8B57));
	}
}
