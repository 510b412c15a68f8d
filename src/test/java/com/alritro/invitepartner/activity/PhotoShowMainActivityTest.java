/*
 * Robolectric tests of the photo picker. MediaProvider serves the media authority from an
 * in-memory SQLite images table. setUp registers it and marks external storage mounted, and photo
 * writes a JPEG under external storage plus its row with a modified time. The picker lists one
 * album per folder with a photo count, shows a recent strip in the header row, and shows the pick
 * count on the OK button as "OK", a newline and the number. On confirm it returns AllSelectedDB
 * entries under dbArray, which picked joins by their vlaue field in order.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.PhotosSetup.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllSelectedDB;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowMainActivityTest {

	/** The device's media store, as far as the picker reads it: its images table. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// create(null) gives an in-memory database, so each provider creation starts with an
			// empty table.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, _display_name text, date_modified text)");
			return true;
		}

		private static String[] id(Uri uri) {
			// Only a numeric last segment counts as an id. A collection URI gives null, so query
			// returns every row for it and a single row for an item URI.
			return uri.getLastPathSegment().matches("\\d+") ? new String[] { uri.getLastPathSegment() } : null;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("images", projection, id(uri) == null ? null : "_id=?", id(uri), null, null, null);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// _data is the null-column hack for an empty values set. The returned URI is the
			// collection URI with the new rowid appended.
			return ContentUris.withAppendedId(uri, db.insert("images", "_data", values));
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// The camera path updates the row named by the item URI the app inserted, filling in
			// its _data.
			return db.update("images", values, "_id=?", id(uri));
		}

		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("images", "_id=?", id(uri));
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Before
	public void setUp() {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A photo file and its media store row, as the camera or a download leaves them. */
	private String photo(String folder, String name, int time) throws Exception {
		File f = new File(root + "/" + folder, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), jpeg());
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.ImageColumns.DATA, f.getPath());
		v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
		// time is an offset on the modified stamp, so a larger time marks a newer photo.
		v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, String.valueOf(1700000000 + time));
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	/** The list the picker shows now: albums, or an album's photos; row 0 is its header. */
	private static ListView list(Activity a) {
		// Idles the main looper first, so the list reflects the last tap or result.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.photo_listview);
	}

	private static String picked(Activity a) {
		String values = "";
		for (Object o : (Object[]) shadowOf(a).getResultIntent().getSerializableExtra("dbArray")) {
			values += ((AllSelectedDB) o).vlaue + " ";
		}
		return values.trim();
	}

	@Test
	public void pickRecentAndAlbumPhotosRemoveOneFromTheStripAndConfirm() throws Exception {
		// Two Trip photos and nine camera photos are created; c9 has the largest time and is the
		// newest.
		String newest = null, t1 = photo("Pictures/Trip", "t1.jpg", 1), t2 = photo("Pictures/Trip", "t2.jpg", 2);
		for (int i = 1; i <= 9; i++) {
			newest = photo("DCIM/Camera", "c" + i + ".jpg", i);
		}
		Activity a = Robolectric.buildActivity(PhotoShowMainActivity.class).setup().get();
		ListView albums = list(a);
		// Row 1 is Trip with 2 photos and row 2 is Camera with 9.
		assertEquals("Trip (2)", ((TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.item_value)).getText());
		assertEquals("Camera (9)", ((TextView) albums.getAdapter().getView(2, null, albums).findViewById(R.id.item_value)).getText());
		// The first recent slot picks c9, the newest, and position 1 then opens the Trip album.
		albums.getAdapter().getView(0, null, albums).findViewById(R.id.item_avatar1_layout).performClick();
		albums.performItemClick(null, 1, 1);
		ListView trip = list(a);
		assertEquals("Trip", text(a, R.id.titletexte));
		// Row 1 of the album holds t1 and t2 in its first two slots; with c9 that makes three
		// picks.
		trip.getAdapter().getView(1, null, trip).findViewById(R.id.item_avatar1_layout).performClick();
		trip.getAdapter().getView(1, null, trip).findViewById(R.id.item_avatar2_layout).performClick();
		assertEquals("OK\n3", text(a, R.id.thepagevalue));
		((AdapterView<?>) a.findViewById(R.id.gridView_Bottom)).performItemClick(null, 1, 1);
		assertEquals("OK\n2", text(a, R.id.thepagevalue));
		a.findViewById(R.id.thepagevalue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(newest + " " + t1, picked(a));
	}

	/** Taps the camera slot and answers as the camera does: it writes the photo (making its folder) and its row. */
	private File shoot(Activity a) throws Exception {
		ListView albums = list(a);
		albums.getAdapter().getView(0, null, albums).findViewById(R.id.item_avatar1).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(root + "/DCIM/Camera/shot.jpg");
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), jpeg());
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.ImageColumns.DATA, shot.getPath());
		// The output URI from the capture intent names the row the app made, and the shot's path
		// is written into its _data.
		a.getContentResolver().update((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), v, null, null);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	@Test
	public void takeANewPhotoWithTheCamera() throws Exception {
		photo("DCIM/Camera", "c1.jpg", 1);
		Activity a = Robolectric.buildActivity(PhotoShowMainActivity.class).setup().get();
		File shot = shoot(a);
		assertEquals("OK\n1", text(a, R.id.thepagevalue));
		a.findViewById(R.id.thepagevalue).performClick();
		assertEquals(shot.getPath(), picked(a));
	}

	/** With fewer than seven camera photos, a tap on an empty slot of the recent strip picks nothing. */
	@Test
	public void anEmptyRecentSlotPicksNothing() throws Exception {
		photo("DCIM/Camera", "c1.jpg", 1);
		Activity a = Robolectric.buildActivity(PhotoShowMainActivity.class).setup().get();
		ListView albums = list(a);
		View header = albums.getAdapter().getView(0, null, albums);
		// With one camera photo only the first strip slot is filled, so a tap on the second
		// changes nothing.
		header.findViewById(R.id.item_avatar2_layout).performClick();
		assertEquals("OK", text(a, R.id.thepagevalue));
		header.findViewById(R.id.item_avatar1_layout).performClick();
		assertEquals("OK\n1", text(a, R.id.thepagevalue));
	}

	/** With no camera folder yet, a new photo makes a Camera album that opens, picks and goes back to the page title. */
	@Test
	public void takeTheFirstPhotoWithTheCamera() throws Exception {
		Activity a = Robolectric.buildActivity(PhotoShowMainActivity.class).setup().get();
		File shot = shoot(a);
		assertEquals("OK\n1", text(a, R.id.thepagevalue));
		ListView albums = list(a);
		assertEquals("Camera (1)", ((TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.item_value)).getText());
		albums.performItemClick(null, 1, 1);
		ListView album = list(a);
		assertEquals("Camera", text(a, R.id.titletexte));
		// A second tap on the same photo unpicks it, so the count goes from 1 to none and back to
		// 1.
		album.getAdapter().getView(1, null, album).findViewById(R.id.item_avatar1_layout).performClick();
		assertEquals("OK", text(a, R.id.thepagevalue));
		album.getAdapter().getView(1, null, album).findViewById(R.id.item_avatar1_layout).performClick();
		assertEquals("OK\n1", text(a, R.id.thepagevalue));
		// The title-bar left button leaves the album for the album list, whose title is
		// pthoto_show_pic, and the pick survives.
		a.findViewById(R.id.title_bar_left).performClick();
		list(a);
		assertEquals(a.getString(R.string.pthoto_show_pic), text(a, R.id.titletexte));
		a.findViewById(R.id.thepagevalue).performClick();
		assertEquals(shot.getPath(), picked(a));
	}

	@Test
	public void confirmingWithNothingSelectedIsRefused() {
		Activity a = Robolectric.buildActivity(PhotoShowMainActivity.class).setup().get();
		a.findViewById(R.id.thepagevalue).performClick();
		// With nothing picked, confirm leaves the picker open.
		assertFalse(a.isFinishing());
	}
}
