/*
 * Exercises the account screens against the backend started before each test: register, password
 * change, profile edit, and avatar or background upload. Most tests first register a fresh account
 * through the register screen, which also saves its login in LoginHelp. They then fill fields with
 * type and click the screen's button. Next they wait in TestBackend.waitFor for the activity to
 * finish or a toast to show. Finally they compare what the app saved with the backend's user
 * record. Validation is checked with case tables whose last column is the expected toast, one row
 * per rule in the order the screen checks them.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.toast;
import static com.alritro.invitepartner.activity.PhotosSetup.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import backend.Accounts;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.config.LoginHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Static, so each call to login in this class gets a new name (acc1, acc2, ...) and a new
	 * email, which is the key byEmail looks accounts up by.
	 */
	private static int count;
	private Backend backend;

	@Before
	public void setUp() {
		// TestBackend.start first lets requests left running by an earlier test answer, so their
		// callbacks cannot write that test's login over this one's.
		backend = TestBackend.start();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The "field cannot be empty" text. */
	private static String empty(int field) {
		// Formats the field's label into cannotnone; for example, the old password label gives the
		// first row's expected toast in the password test.
		return RuntimeEnvironment.getApplication().getString(R.string.cannotnone, text(field));
	}

	private static RegisterActivity register(String name, String pass, String confirm, String email) {
		// Fills the four fields in screen order and clicks, without waiting; callers that need the
		// server's answer wait themselves.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.fusername, name);
		type(a, R.id.fpassword, pass);
		type(a, R.id.rpassword, confirm);
		type(a, R.id.maile, email);
		a.findViewById(R.id.registerbutton).performClick();
		return a;
	}

	/** Registers a new account through the register screen, which saves its login. */
	private Accounts.User login() throws Exception {
		// Pre-increment, so the first account of the run is acc1.
		String name = "acc" + (++count);
		RegisterActivity a = register(name, "pw_123", "pw_123", name + "@mail.example");
		// The register screen finishes only after the server has answered, so waiting on
		// isFinishing orders the byEmail lookup after the account exists.
		TestBackend.waitFor(a::isFinishing);
		return backend.accounts.byEmail(name + "@mail.example");
	}

	@Test
	public void registerChecksItsFieldsInOrder() {
		// Each row holds name, password, confirmation, email and expected toast. The check stops
		// at the first bad field, so only that field's message shows.
		for (String[] c : PhotosSetup.registerCases()) {
			register(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], toast());
		}
	}

	@Test
	public void registerSavesTheLoginSetsThePushAliasAndReturnsOk() throws Exception {
		RegisterActivity a = register("accneo", "pw_123", "pw_123", "accneo@mail.example");
		TestBackend.waitFor(a::isFinishing);
		Accounts.User u = backend.accounts.byEmail("accneo@mail.example");
		assertEquals(a.getString(R.string.registersuccess), toast());
		// LoginHelp reads what the register callback saved, which only matches once the waitFor
		// above has returned.
		assertEquals(u.token, new LoginHelp(a).getToken());
		assertEquals("accneo", new LoginHelp(a).getNickName());
		// JPushInterface.alias holds the alias the app last set; registering sets it to the new
		// user's id.
		assertEquals(u.uid, JPushInterface.alias);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	private static EditPasswordActivity changePassword(String old, String new1, String new2) {
		EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
		type(a, R.id.oldp, old);
		type(a, R.id.newp1, new1);
		type(a, R.id.newp2, new2);
		a.findViewById(R.id.yesbutton).performClick();
		return a;
	}

	@Test
	public void changePasswordChecksAndTheServerRefusesAWrongOldPassword() throws Exception {
		login();
		// Each row gets every earlier field right and the field under test wrong, so the toast
		// names that field. "ab" fails the format check, "pw-456" the allowed characters, and
		// "pw_457" the match with the first new password. Reusing "pw_123" fails the rule that the
		// new password must differ from the old one.
		String[][] cases = { { "", "", "", empty(R.string.old_password) },
				{ "pw_123", "", "", empty(R.string.new_password) },
				{ "pw_123", "ab", "", text(R.string.pass_geshi_yet) },
				{ "pw_123", "pw-456", "", text(R.string.passwordrg) },
				{ "pw_123", "pw_456", "", empty(R.string.rep_password) },
				{ "pw_123", "pw_456", "pw_457", text(R.string.new_old_password) },
				{ "pw_123", "pw_123", "pw_123", text(R.string.new_nn_old_password) } };
		for (String[] c : cases) {
			changePassword(c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// The click toasts the empty old password. The check below passes only if the focus change
		// then replaces it with the mismatch warning.
		EditPasswordActivity a = changePassword("", "pw_456", "pw_457");
		a.findViewById(R.id.newp2).requestFocus();
		a.findViewById(R.id.oldp).requestFocus(); // leaving the confirmation warns of the mismatch
		assertEquals(text(R.string.new_old_password), toast());
		// These values pass every local check, so the refusal comes from the server and its
		// message is shown as the toast once the callback runs.
		changePassword("wrong_1", "pw_456", "pw_456");
		TestBackend.waitFor(() -> "the old password is wrong".equals(toast()));
	}

	@Test
	public void changePasswordSavesTheNewToken() throws Exception {
		Accounts.User u = login();
		String oldToken = u.token;
		EditPasswordActivity a = changePassword("pw_123", "pw_456", "pw_456");
		TestBackend.waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.edit_success), toast());
		// u is the backend's live record, so its token here is the one the server issued for the
		// new password.
		assertNotEquals(oldToken, u.token);
		assertEquals(u.token, new LoginHelp(a).getToken());
		assertEquals("pw_456", u.password);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void editNicknameSexAndSignature() throws Exception {
		Accounts.User u = login();
		EditPersonalMesActivity a = Robolectric.buildActivity(EditPersonalMesActivity.class).setup().get();
		type(a, R.id.nicknamet, "Neo " + u.uid);
		// The sex row opens the chooser that holds the woman option; picking it is saved as "2",
		// as the asserts below show.
		a.findViewById(R.id.sexl).performClick();
		a.findViewById(R.id.woman).performClick();
		type(a, R.id.mesgr, "Out on the road");
		a.findViewById(R.id.confirmbutton).performClick();
		// This screen does not finish on success, so the test waits for its success toast instead.
		TestBackend.waitFor(() -> a.getString(R.string.edit_success).equals(toast()));
		LoginHelp lp = new LoginHelp(a);
		assertEquals("Neo " + u.uid, lp.getNickName());
		assertEquals("2", lp.getSex());
		assertEquals("Out on the road", lp.getRemardk());
		assertEquals("Neo " + u.uid, u.nickname);
		assertEquals("2", u.sex);
		assertEquals("Out on the road", u.remark);
	}

	@Test
	public void aSignatureTooWideIsPutBack() {
		EditPersonalMesActivity a = Robolectric.buildActivity(EditPersonalMesActivity.class).setup().get();
		type(a, R.id.mesgr, "Out on the road");
		// The second text is 3000 characters wider. The screen alerts and restores the last
		// accepted text rather than keeping the new one.
		type(a, R.id.mesgr, "Out on the road" + "m".repeat(3000));
		assertEquals(a.getString(R.string.personal_speak_alert), toast());
		assertEquals("Out on the road", ((EditText) a.findViewById(R.id.mesgr)).getText().toString());
	}

	/**
	 * The media scanner as far as a camera intent needs it (an app aiming below Android 11 has
	 * its file:// output scanned first): the file keeps its file URI, so the camera writes there.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns the given path as a file URI under EXTRA_STREAM, so the scan the app asks for
		 * hands back a file URI that the camera can write to.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining methods are required by ContentProvider but are not used by the camera
		 * flow, so they return empty values.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** An image file as a gallery or camera would leave it. */
	private static void makeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		// 800 by 600, so a served 600 by 600 avatar in uploadAvatarFromTheGalleryCropped can only
		// come from cropping to a square.
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3A8EE6);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Picks an image from the camera or the gallery, as Android hands it back, and uploads it. */
	static UploadAvatarActivity pickAndUpload(boolean background, boolean camera) throws Exception {
		// isTheTuPianJiHe false uploads an avatar and true a space background, as the two tests
		// that call this method show.
		Intent start = new Intent().putExtra("isTheTuPianJiHe", background);
		UploadAvatarActivity a = Robolectric.buildActivity(UploadAvatarActivity.class, start).setup().get();
		// The screen opens its choice dialog on start; item 0 is the camera and item 1 is the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// the camera writes where it was told; the gallery hands back the file it holds
		File image = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(Environment.getExternalStorageDirectory(), "DCIM/road.jpg");
		makeImage(image);
		// A camera result carries no data because the image is already at EXTRA_OUTPUT; a gallery
		// result carries the picked file's URI.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(image)));
		a.findViewById(R.id.textbuutton).performClick();
		TestBackend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return a;
	}

	@Test
	public void uploadAvatarFromTheGalleryCropped() throws Exception {
		Accounts.User u = login();
		UploadAvatarActivity a = pickAndUpload(false, false);
		assertEquals(a.getString(R.string.alert_change_avatar_ok), toast());
		// The IMAGE_HOST prefix shows the avatar URL was issued by the backend for the uploaded
		// image.
		assertTrue(u.avatar.startsWith(Backend.IMAGE_HOST));
		Bitmap served = BitmapFactory.decodeStream(new URL(u.avatar).openStream());
		assertEquals(600, served.getWidth());
		assertEquals(600, served.getHeight());
	}

	@Test
	public void changeTheSpaceBackgroundWithAPhoto() throws Exception {
		Accounts.User u = login();
		// The camera path needs mounted external storage, and a scanner registered under the media
		// authority, before the screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		UploadAvatarActivity a = pickAndUpload(true, true);
		assertEquals(a.getString(R.string.alert_change_pic_ok), toast());
		assertTrue(u.bgImage.startsWith(Backend.IMAGE_HOST));
	}

	@Test
	public void uploadWithNoImageIsRefused() {
		// No image has been picked, so the upload click is refused locally with the empty-avatar
		// alert.
		UploadAvatarActivity a = Robolectric.buildActivity(UploadAvatarActivity.class).setup().get();
		a.findViewById(R.id.textbuutton).performClick();
		assertEquals(a.getString(R.string.alert_avatar_empty), toast());
	}
}
