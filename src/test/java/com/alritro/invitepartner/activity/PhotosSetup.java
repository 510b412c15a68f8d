package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.Toast;

import backend.Accounts;
import backend.Backend;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.Personal_Photo_Lists;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setup for the photo screens' tests: users, trips and photos in the stand-in, and the login. */
public final class PhotosSetup {

	static Backend backend() {
		return TestBackend.start();
	}

	static Accounts.User user(String name) {
		Accounts.User u = new Accounts.User();
		u.uid = backend().newId();
		u.email = name + u.uid + "@mail.example";
		u.nickname = name + u.uid;
		u.token = "token" + u.uid;
		backend().accounts.users.add(u);
		return u;
	}

	/** The text a screen shows in a view. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Each register form's refusals in the order it checks: nick, password, again, email, toast. */
	static String[][] registerCases() {
		Application c = RuntimeEnvironment.getApplication();
		return new String[][] { { "", "", "", "", c.getString(R.string.usernone) },
				{ "ann", "", "", "", c.getString(R.string.passwordn) },
				{ "ann", "ab", "", "", c.getString(R.string.pass_geshi_yet) },
				{ "ann", "pw-123", "", "", c.getString(R.string.passwordrg) },
				{ "ann", "pw_123", "", "", c.getString(R.string.passwordrn) },
				{ "ann", "pw_123", "pw_124", "", c.getString(R.string.passwordterr) },
				{ "ann", "pw_123", "pw_123", "", c.getString(R.string.emailn) },
				{ "ann", "pw_123", "pw_123", "ann@", c.getString(R.string.emailerr) } };
	}

	/** Tries each of registerCases() in the register form the chat and "me" tabs hold. */
	static void checkTabRegisterForm(Activity a) {
		for (String[] c : registerCases()) {
			type(a, R.id.registenick, c[0]);
			type(a, R.id.registepasw1, c[1]);
			type(a, R.id.registepasw2, c[2]);
			type(a, R.id.registeemail, c[3]);
			a.findViewById(R.id.rigistebutton).performClick();
			assertEquals(c[4], toast());
		}
	}

	/** A user whose login the app has saved. */
	public static Accounts.User login(String name) {
		Accounts.User u = user(name);
		new LoginHelp(RuntimeEnvironment.getApplication()).saveLogin(u.uid, u.token, u.nickname, "", "", "", "0", "1", "");
		return u;
	}

	/** Logs the app out as its logout does (the login is also kept in static fields). */
	static void logout() {
		new LoginHelp(RuntimeEnvironment.getApplication()).saveLogin(null, null, null, null, null, null, null, null, null);
	}

	/** A trip of the user with one photo per description given. */
	static Photos.Trip trip(Accounts.User u, String... descriptions) {
		Photos.Trip t = backend().photos.addTrip(u.uid, "Coast", "1700000000", "3");
		for (String d : descriptions) {
			backend().photos.addPhoto(t, jpeg()).description = d;
		}
		return t;
	}

	/** The trip's photos as the callers pass them in "theValueList". */
	static Object[] list(Photos.Trip t) {
		Object[] list = new Object[t.photos.size()];
		for (int i = 0; i < list.length; i++) {
			Personal_Photo_Lists p = new Personal_Photo_Lists();
			p.id = t.photos.get(i).id;
			p.photo_url = p.thumb_photo_url = t.photos.get(i).url;
			p.description = t.photos.get(i).description;
			list[i] = p;
		}
		return list;
	}

	static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF2E8B57);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The text of the last toast: the custom toast's text view, or a plain toast's text. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) t.getView().findViewById(R.id.toasttextview)).getText().toString();
	}
}
