/*
 * Robolectric tests of the trip detail screen. open starts it with trips_id and user_id, idles the
 * main looper and waits until the title is set and the list holds min(30, photo count) rows. rows
 * and row step past the single header row. Tests check the header fields, paging by binding row
 * 29, gallery and camera uploads, and the viewer and replies intents. They also cover the owner's
 * edits: confirm taps a field, accepts the dialog and returns the intent started for a result,
 * which the test runs itself and feeds back through receiveResult.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PersonalAddTripsOrMeetsActivityTest.*;
import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.Personal_Photo_Lists;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.TimeUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalTripsDetailActivityTest {

	/** The detail as the spaces open it, once its first page has come. */
	private static PersonalTripsDetailActivity open(Photos.Trip t) throws Exception {
		Intent i = new Intent().putExtra("trips_id", t.id).putExtra("user_id", t.uid);
		PersonalTripsDetailActivity a = Robolectric.buildActivity(PersonalTripsDetailActivity.class, i).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The first page holds up to 30 photos: a trip with 31 shows 30 at first, and one with 2
		// shows both.
		TestBackend.waitFor(() -> !text(a, R.id.titletexte).isEmpty() && rows(a) == Math.min(30, t.photos.size()));
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.invitelistview);
	}

	/** The photo rows, without the header. */
	private static int rows(Activity a) {
		return list(a).getAdapter().getCount() - 1;
	}

	/** A photo row as the list binds it. */
	private static View row(Activity a, int i) {
		// i + 1 skips the header at position 0. Binding row 29, the last of a 30-row page, is what
		// the paging tests rely on to fetch more.
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	/** Confirms the dialog a tap opened and gives back the screen it starts for a result. */
	private static Intent confirm(Activity a, View tapped) {
		tapped.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's action has started the next screen before the
		// intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void showTheTripAndPageThroughItsPhotos() throws Exception {
		Photos.Trip t = trip(user("ann"));
		t.description = "Three days by the sea";
		// 31 photos is one more than a page, so the second page holds exactly one.
		for (int i = 0; i < 31; i++) {
			backend().photos.addPhoto(t, jpeg());
		}
		PersonalTripsDetailActivity a = open(t);
		assertEquals("Coast", text(a, R.id.titletexte));
		// Title, start time and the 3 days are not set here, so they are the values
		// PhotosSetup.trip gives. The expected date uses TimeUtils with the same arguments the
		// screen is expected to use.
		assertEquals(TimeUtils.getDateOnly(1700000000L, false, "/", true, true), text(a, R.id.per_trips_title_time));
		assertEquals(a.getString(R.string.personal_loc_time_v, "3"), text(a, R.id.per_trips_title_around));
		assertEquals("Three days by the sea", text(a, R.id.per_trips_title_context));
		// The trip's user comes from user rather than login, so the viewer is not the owner and
		// the add button stays gone.
		assertEquals(View.GONE, a.findViewById(R.id.title_bar_right).getVisibility());
		row(a, 29);
		TestBackend.waitFor(() -> rows(a) == 31);
	}

	/** After a pull, the last row loads the next page, once however often it is drawn. */
	@Test
	public void afterAPullTheLastRowLoadsTheNextPageOnce() throws Exception {
		Photos.Trip t = trip(user("pull"));
		for (int i = 0; i < 31; i++) {
			backend().photos.addPhoto(t, jpeg());
		}
		PersonalTripsDetailActivity a = open(t);
		PullToRefresh pull = a.findViewById(R.id.pullDownView);
		// A down at y 10, a move to y 400 and an up make a pull. Waiting for STATE_CLOSE lets the
		// refresh finish before counting.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 400, 0));
		TestBackend.waitFor(() -> pull.getMyState() == PullToRefresh.STATE_CLOSE);
		// The trip path is counted after the refresh, so binding row 29 twice must add exactly one
		// request and bring the list to 31 rows.
		int asked = backend().hits("/api/v1/trip");
		row(a, 29);
		row(a, 29);
		TestBackend.waitFor(() -> rows(a) > 30);
		assertEquals(asked + 1, backend().hits("/api/v1/trip"));
		assertEquals(31, rows(a));
	}

	@Test
	public void theOwnerAddsPhotosFromTheGalleryAndTheCamera() throws Exception {
		Photos.Trip t = trip(login("own"));
		PersonalTripsDetailActivity a = open(t);
		File picked = new File(a.getCacheDir(), "road.jpg");
		Files.write(picked.toPath(), jpeg());
		a.findViewById(R.id.title_bar_right).performClick();
		a.findViewById(R.id.p_gallery).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// The gallery answer is a file URI to a JPEG in the cache dir. After upload, the stored
		// photo URL must serve the same bytes.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		TestBackend.waitFor(() -> rows(a) == 1);
		assertArrayEquals(jpeg(), new URL(t.photos.get(0).url).openStream().readAllBytes());
		// the camera writes its photo and the media store row the app made for it
		Robolectric.buildContentProvider(PhotoShowMainActivityTest.MediaProvider.class).create("media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.title_bar_right).performClick();
		a.findViewById(R.id.p_camera).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		File shot = new File(a.getCacheDir(), "shot.jpg");
		Files.write(shot.toPath(), jpeg());
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.ImageColumns.DATA, shot.getPath());
		a.getContentResolver().update((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), v, null, null);
		// The result carries no intent, so the screen has to reach the photo through the media
		// store row whose URI it put in EXTRA_OUTPUT.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		TestBackend.waitFor(() -> rows(a) == 2);
		assertEquals(2, t.photos.size());
	}

	@Test
	public void aPhotoOpensInTheViewerAndItsRepliesOpen() throws Exception {
		Photos.Trip t = trip(user("bob"), "Harbour", "Pier");
		PersonalTripsDetailActivity a = open(t);
		row(a, 1).findViewById(R.id.per_trip_item_ava).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// Row 1 is the second photo, so isCurrent is 1, and entry 1 of theValueList holds Pier
		// with !big appended to its URL.
		assertEquals(1, viewer.getIntExtra("isCurrent", -1));
		assertEquals(t.uid, viewer.getStringExtra("picUserId"));
		Personal_Photo_Lists shown = (Personal_Photo_Lists) ((Object[]) viewer.getSerializableExtra("theValueList"))[1];
		assertEquals(t.photos.get(1).url + "!big", shown.photo_url);
		assertEquals("Pier", shown.description);
		// The reply button of row 0 sends that photo's id as pid.
		row(a, 0).findViewById(R.id.addtalk).performClick();
		Intent replies = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PersonalAllReplayActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals(t.photos.get(0).id, replies.getStringExtra("pid"));
	}

	@Test
	public void theOwnerEditsTheTripsTimePlaceAndDays() throws Exception {
		Photos.Trip t = trip(login("edit"));
		PersonalTripsDetailActivity a = open(t);
		// The time field's dialog leads to the add form in edit mode, which the other test class's
		// open helper runs.
		Intent edit = confirm(a, a.findViewById(R.id.per_trips_title_time));
		PersonalAddTripsOrMeetsActivity form = PersonalAddTripsOrMeetsActivityTest.open(edit);
		assertEquals("Coast", text(form, R.id.loceidttext));
		type(form, R.id.loceidttext, "Erhai");
		type(form, R.id.invitedata, "6");
		// The expected start computed below is today's date one year back, which is what these
		// pick arguments are expected to choose.
		pick(form, -1, 0, 0);
		form.findViewById(R.id.title_right_bar).performClick();
		TestBackend.waitFor(form::isFinishing);
		Calendar c = Calendar.getInstance();
		// day takes year, 1-based month and day of month. Computing from today keeps the
		// expectation true on any run date.
		String start = String.valueOf(day(c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		Intent back = shadowOf(form).getResultIntent();
		assertEquals("Erhai", back.getStringExtra("edit_title"));
		assertEquals(start, back.getStringExtra("edit_time"));
		assertEquals("6", back.getStringExtra("edit_dur"));
		// The backend's trip must already hold the new title, start and duration before the result
		// reaches the detail screen.
		assertEquals("Erhai " + start + " 6", t.title + " " + t.startTime + " " + t.duration);
		// Handing the form's result back must update the title, date and day count shown.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, back);
		assertEquals("Erhai", text(a, R.id.titletexte));
		assertEquals(TimeUtils.getDateOnly(Long.valueOf(start), false, "/", true, true), text(a, R.id.per_trips_title_time));
		assertEquals(a.getString(R.string.personal_loc_time_v, "6"), text(a, R.id.per_trips_title_around));
	}

	/** Runs the description screen the trip screen started and hands its result back. */
	private static void describe(PersonalTripsDetailActivity a, Intent edit, String text) throws Exception {
		PersonalEditDescriptionActivity d = Robolectric.buildActivity(PersonalEditDescriptionActivity.class, edit).setup().get();
		((EditText) d.findViewById(R.id.descriptionvalue)).setText(text);
		d.findViewById(R.id.title_right_bar).performClick();
		TestBackend.waitFor(d::isFinishing);
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(d).getResultIntent());
	}

	@Test
	public void theOwnerEditsTheTripsAndAPhotosDescription() throws Exception {
		Photos.Trip t = trip(login("des"), "");
		PersonalTripsDetailActivity a = open(t);
		// With an empty description the field shows the personal_detail_say_none hint.
		assertEquals(a.getString(R.string.personal_detail_say_none), ((TextView) a.findViewById(R.id.per_trips_title_context)).getHint().toString());
		Intent edit = confirm(a, a.findViewById(R.id.per_trips_title_context));
		// The trip description is edited with allDesOrPicDes true; the photo's edit below carries
		// pics_id instead.
		assertTrue(edit.getBooleanExtra("allDesOrPicDes", false));
		describe(a, edit, "Three days by the sea");
		assertEquals("Three days by the sea", text(a, R.id.per_trips_title_context));
		assertEquals("Three days by the sea", t.description);
		edit = confirm(a, row(a, 0).findViewById(R.id.per_trip_item_describein));
		assertEquals(t.photos.get(0).id, edit.getStringExtra("pics_id"));
		describe(a, edit, "The old pier");
		// The photo row's text is polled, not read at once, until the bound row shows the new
		// description.
		TestBackend.waitFor(() -> "The old pier".equals(rowText(row(a, 0), R.id.per_trip_item_describe)));
		assertEquals("The old pier", t.photos.get(0).description);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
