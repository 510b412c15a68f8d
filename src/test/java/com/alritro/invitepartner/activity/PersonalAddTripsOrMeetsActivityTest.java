/*
 * Robolectric tests for PersonalAddTripsOrMeetsActivity, the form that adds a meet (extra 1) or a
 * trip (extra 2). drag() and pick() work the wheel date picker with synthetic touch events. day()
 * computes the local-midnight epoch seconds the form is expected to store. Each test fills the
 * form, presses the title bar's right button and reads the new record from the fake backend. The
 * validation tests instead read the toast and check that request counts stay unchanged. drag() and
 * day() are also used by other screens' tests.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import backend.Accounts;
import backend.Photos;
import backend.Spaces;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.timecheck.WheelView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalAddTripsOrMeetsActivityTest {

	/**
	 * Captured once when the class loads; expected dates are derived from it.
	 */
	private static final Calendar TODAY = Calendar.getInstance();

	/** The form as the spaces open it: 1 adds a meet, 2 a trip. */
	static PersonalAddTripsOrMeetsActivity open(Intent intent) {
		return Robolectric.buildActivity(PersonalAddTripsOrMeetsActivity.class, intent).setup().get();
	}

	private static PersonalAddTripsOrMeetsActivity open(int kind) {
		return open(new Intent().putExtra("addTripsOrMeets", kind));
	}

	/**
	 * Builds one touch event at a fixed x of 20 and sends it straight to the wheel.
	 */
	private static void touch(WheelView wheel, int action, long time, float y) {
		wheel.onTouchEvent(MotionEvent.obtain(0, time, action, 20, y, 0));
	}

	/** Drags a wheel by rows (later items for more) and lets it settle. */
	static void drag(WheelView w, int rows) {
		// One row is TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT pixels; moving up from y 400 scrolls to
		// later items, and a negative count moves down to earlier ones.
		float y = 400 - rows * (WheelView.TEXT_SIZE + WheelView.ADDITIONAL_ITEM_HEIGHT);
		touch(w, MotionEvent.ACTION_DOWN, 0, 400);
		touch(w, MotionEvent.ACTION_MOVE, 500, y);
		// The events are spaced over a second so the gesture is a slow drag rather than a fling;
		// idling a further second lets the wheel settle on a row.
		touch(w, MotionEvent.ACTION_UP, 1000, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the date picker, drags each wheel by its rows (later items for more), confirms. */
	static void pick(Activity a, int yearRows, int monthRows, int dayRows) {
		a.findViewById(R.id.leavetime).performClick();
		int[] wheels = { R.id.passw_1, R.id.passw_2, R.id.passw_3 }, rows = { yearRows, monthRows, dayRows };
		for (int i = 0; i < 3; i++) {
			// A wheel with zero rows is left untouched.
			if (rows[i] != 0) {
				drag((WheelView) a.findViewById(wheels[i]), rows[i]);
			}
		}
		a.findViewById(R.id.buttonyes).performClick();
	}

	/**
	 * The "cannot be empty" message with the named field filled in, as the form's toast shows it.
	 */
	private static String empty(int field) {
		return RuntimeEnvironment.getApplication().getString(R.string.cannotnone, RuntimeEnvironment.getApplication().getString(field));
	}

	/** Local midnight of a day, in epoch seconds, as the form reads the wheels. */
	static long day(int year, int month, int day) throws Exception {
		// Parsed in the default time zone with a 1-based month; for example, (Y, 3, 1) gives
		// midnight on 1 March of year Y.
		return new SimpleDateFormat("yyyy-MM-dd").parse(year + "-" + month + "-" + day).getTime() / 1000;
	}

	@Test
	public void addAWantToGoMeetForAMonth() throws Exception {
		Accounts.User u = login("meet");
		PersonalAddTripsOrMeetsActivity a = open(1);
		type(a, R.id.loceidttext, " Lhasa ");
		pick(a, 1, 1, 0);
		// next year, the month after this one
		int year = TODAY.get(Calendar.YEAR) + 1, month = (TODAY.get(Calendar.MONTH) + 1) % 12 + 1;
		assertEquals(year + "/" + month, text(a, R.id.leavetime));
		a.findViewById(R.id.title_right_bar).performClick();
		// The screen finishes only after the backend accepts the meet.
		TestBackend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Spaces.Meet m = backend().spaces.meets.get(backend().spaces.meets.size() - 1);
		assertEquals(u.uid, m.uid);
		assertEquals("Lhasa", m.at);
		assertEquals(String.valueOf(day(year, month, 1)), m.from);
		// A month pick spans its first to its last day; GregorianCalendar wants the 0-based month,
		// hence month - 1.
		assertEquals(String.valueOf(day(year, month, new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH))), m.to);
	}

	@Test
	public void aMeetNeedsAPlaceAndAMonthNotPast() {
		login("meet");
		// Counted before the form opens, so any meet request from the refused attempts would raise
		// it.
		int sent = backend().hits("/api/v1/meet/add");
		PersonalAddTripsOrMeetsActivity a = open(1);
		a.findViewById(R.id.title_right_bar).performClick();
		assertEquals(empty(R.string.my_plan_loc), toast());
		type(a, R.id.loceidttext, "Lhasa");
		a.findViewById(R.id.title_right_bar).performClick();
		assertEquals(empty(R.string.personal_add_trip_time_none), toast());
		assertEquals(sent, backend().hits("/api/v1/meet/add"));
		// Moves the month wheel back one row from the current month.
		pick(a, 0, -1, 0);
		if (TODAY.get(Calendar.MONTH) == 0) {
			// January has no earlier month on the wheels: one back is December, which is to come
			assertEquals(TODAY.get(Calendar.YEAR) + "/12", text(a, R.id.leavetime));
		} else {
			assertEquals(a.getString(R.string.start_this_date_today), toast());
			assertEquals("", text(a, R.id.leavetime));
		}
	}

	@Test
	public void addATripThenItsDetailOpens() throws Exception {
		Accounts.User u = login("trip");
		PersonalAddTripsOrMeetsActivity a = open(2);
		type(a, R.id.loceidttext, "Dali");
		type(a, R.id.invitedata, "4");
		pick(a, 0, 0, 0);
		a.findViewById(R.id.title_right_bar).performClick();
		TestBackend.waitFor(a::isFinishing);
		Photos.Trip t = backend().photos.trips.get(backend().photos.trips.size() - 1);
		assertEquals(u.uid, t.uid);
		assertEquals("Dali", t.title);
		assertEquals("4", t.duration);
		// A trip with all three wheels untouched starts at midnight today; MONTH + 1 converts to
		// the 1-based month day() expects.
		assertEquals(String.valueOf(day(TODAY.get(Calendar.YEAR), TODAY.get(Calendar.MONTH) + 1, TODAY.get(Calendar.DAY_OF_MONTH))), t.startTime);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalTripsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(t.id, next.getStringExtra("trips_id"));
		assertEquals(u.uid, next.getStringExtra("user_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void aTripNeedsAPlaceADayNotAfterTodayAndItsDays() {
		login("trip");
		int sent = backend().hits("/api/v1/trip/create");
		// tomorrow must be on the day wheel: the device is put 12 hours behind UTC, or where that
		// is a month's last day 14 hours ahead, where it is already the next month
		TimeZone zone = TimeZone.getDefault();
		// The default zone is set only while the activity is created, and finally restores it even
		// if opening fails.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.DAY_OF_MONTH) == today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
		}
		PersonalAddTripsOrMeetsActivity a;
		try {
			a = open(2);
		} finally {
			TimeZone.setDefault(zone);
		}
		a.findViewById(R.id.title_right_bar).performClick();
		assertEquals(empty(R.string.my_plan_loc), toast());
		type(a, R.id.loceidttext, "Dali");
		a.findViewById(R.id.title_right_bar).performClick();
		assertEquals(empty(R.string.personal_add_trip_time_none), toast());
		// A valid place and date but no duration is refused as well.
		pick(a, 0, 0, 0);
		a.findViewById(R.id.title_right_bar).performClick();
		assertEquals(empty(R.string.personal_add_trip_dur_none), toast());
		assertEquals(sent, backend().hits("/api/v1/trip/create"));
		// Tomorrow on the day wheel is after today and must be refused.
		pick(a, 0, 0, 1);
		assertEquals(a.getString(R.string.start_this_date_today), toast());
	}
}
