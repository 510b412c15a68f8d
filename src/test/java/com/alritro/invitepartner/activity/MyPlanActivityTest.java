/*
 * Robolectric tests for MyPlanActivity, which lists one user's plans, and for SamePlanActivity,
 * which it opens. Each test seeds meets into the fake backend's spaces and opens the screen
 * through open() with uid and username extras. It then checks the list rows, the count text and
 * whether the input bar shows. Plans typed in through the date picker are read back from
 * backend.spaces.meets with mine(), which matches on the logged-in user and the place. A null from
 * mine() is how the tests show that nothing was stored.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import backend.Accounts;
import backend.Backend;
import backend.Spaces;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.OneMyPlan;
import com.alritro.invitepartner.timecheck.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user's plans (MyPlanActivity) and the people with the same plan (SamePlanActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyPlanActivityTest {

	private final Backend backend = PhotosSetup.backend();
	private final Accounts.User me = PhotosSetup.login("planner");
	/**
	 * The nanoTime suffix gives each test instance its own place name, so mine() and the same-plan
	 * grid match only meets this test added.
	 */
	private final String place = "Place" + System.nanoTime();

	/** The screen as PlanSearch and the spaces open it, after its first load. */
	private static MyPlanActivity open(Accounts.User u) throws Exception {
		// Both extras are read by the screen: uid picks whose plans load, and username becomes the
		// title (checked against titletexte below).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlanActivity.class);
		return InvitesSetup.focused(Robolectric.buildActivity(MyPlanActivity.class,
				intent.putExtra("uid", u.uid).putExtra("username", u.nickname)).setup().get());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.invitelistview);
	}

	/** Rows, without the count footer. */
	private static int rows(Activity a) {
		// The ListView wraps its adapter so the count footer is included in getCount(); for
		// example, two plans plus one footer give 3 - 1 = 2 rows.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	/**
	 * Returns the first stored meet of the logged-in user at the given place, or null when none
	 * exists, which the delete and refusal tests rely on.
	 */
	private Spaces.Meet mine(String at) {
		for (Spaces.Meet m : backend.spaces.meets) {
			if (m.uid.equals(me.uid) && m.at.equals(at)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void showsMyPlansWithTheirCount() throws Exception {
		// Each seeded span is 259200 s, three days; the second place differs so it makes a
		// separate row.
		backend.spaces.addMeet(me.uid, place, "1900000000", "1900259200");
		backend.spaces.addMeet(me.uid, place + "2", "1910000000", "1910259200");
		MyPlanActivity a = open(me);
		assertEquals(2, rows(a));
		assertEquals(a.getString(R.string.all_count_value, 2), text(a, R.id.textValue));
		// The input bar is visible when the screen shows the logged-in user's own plans; the next
		// test shows it hidden for another user.
		assertEquals(View.VISIBLE, a.findViewById(R.id.replaylayout).getVisibility());
	}

	@Test
	public void showsAnothersPlansWithoutTheInputBar() throws Exception {
		Accounts.User other = PhotosSetup.user("other");
		backend.spaces.addMeet(other.uid, place, "1900000000", "1900259200");
		// Still logged in as "planner", but opened with another user's uid, so the list is theirs
		// and the bar must be GONE.
		MyPlanActivity a = open(other);
		assertEquals(1, rows(a));
		assertEquals(place, ((OneMyPlan) list(a).getAdapter().getItem(0)).at);
		assertEquals(View.GONE, a.findViewById(R.id.replaylayout).getVisibility());
		assertEquals(other.nickname, text(a, R.id.titletexte));
	}

	@Test
	public void addsAPlanForThePickedDays() throws Exception {
		MyPlanActivity a = open(me);
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText(place);
		a.findViewById(R.id.myplanedt_date).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.timeselect_plan).getVisibility());
		// the wheels start on today for both days
		a.findViewById(R.id.buttonyes_plan).performClick();
		settle();
		// Expected start is local midnight today; set() leaves the milliseconds untouched, but
		// dividing by 1000 drops them.
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		long start = today.getTimeInMillis() / 1000;
		// Both wheels on today still give a one-day span: the stored end is the following
		// midnight, start + 86400 s on a day with no clock change.
		today.add(Calendar.DATE, 1);
		assertEquals(String.valueOf(start), mine(place).from);
		assertEquals(String.valueOf(today.getTimeInMillis() / 1000), mine(place).to);
		assertEquals(place, ((OneMyPlan) list(a).getAdapter().getItem(0)).at);
		// After a successful add, the place field is emptied.
		assertEquals("", text(a, R.id.myplanedt_loc));
	}

	@Test
	public void refusesAStartAfterTheEnd() throws Exception {
		MyPlanActivity a = open(me);
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText(place);
		a.findViewById(R.id.myplanedt_date).performClick();
		// the start a month on, the end left on today
		PersonalAddTripsOrMeetsActivityTest.drag((WheelView) a.findViewById(R.id.passw_1_plan), 1);
		a.findViewById(R.id.buttonyes_plan).performClick();
		// The refusal happens before any request completes, so no meet exists for this place.
		assertEquals(a.getString(R.string.start_this_date_today), PhotosSetup.toast());
		assertEquals(null, mine(place));
	}

	@Test
	public void deletesMyPlanByLongPress() throws Exception {
		backend.spaces.addMeet(me.uid, place, "1900000000", "1900259200");
		MyPlanActivity a = open(me);
		// The listener is called directly with a null view at position 0, then the confirm
		// dialog's positive button performs the delete.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(null, mine(place));
		assertEquals(0, rows(a));
	}

	@Test
	public void aPlanShowsThePeopleWithTheSamePlan() throws Exception {
		// My plan runs 1900000000 to 1900432000, five days. The next meet at the same place
		// overlaps it, the one after starts exactly at my end, and the last is at another place.
		backend.spaces.addMeet(me.uid, place, "1900000000", "1900432000");
		Accounts.User same = PlanSearchActivityTest.traveller();
		backend.spaces.addMeet(same.uid, place, "1900086400", "1900950000");
		backend.spaces.addMeet(PlanSearchActivityTest.traveller().uid, place, "1900432000", "1900900000");
		backend.spaces.addMeet(PlanSearchActivityTest.traveller().uid, place + "2", "1900000000", "1900432000");
		MyPlanActivity mine = open(me);
		// Tapping my plan's row starts SamePlanActivity with the place as "dataValue".
		list(mine).performItemClick(null, 0, 0);
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(SamePlanActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(place, intent.getStringExtra("dataValue"));
		SamePlanActivity a = InvitesSetup.focused(Robolectric.buildActivity(SamePlanActivity.class, intent).setup().get());
		GridView grid = (GridView) a.findViewById(R.id.order_form_grid);
		// four spacer cells, then me and the one overlapping plan there
		assertEquals(6, grid.getAdapter().getCount());
		// Position 5 is the last cell, the overlapping traveller.
		grid.performItemClick(null, 5, 5);
		Intent space = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(same.uid, space.getStringExtra("U_id"));
		assertTrue(space.getStringExtra("U_avatarUrl").startsWith(Backend.IMAGE_HOST));
	}

	/** After a plan is added, a second one needs its own days: the picker opens. */
	@Test
	public void aSecondPlanNeedsItsOwnDays() throws Exception {
		MyPlanActivity a = open(me);
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText(place);
		a.findViewById(R.id.myplanedt_date).performClick();
		// The first plan is saved with today's days; the send button for a second place must not
		// reuse them.
		a.findViewById(R.id.buttonyes_plan).performClick();
		settle();
		((EditText) a.findViewById(R.id.myplanedt_loc)).setText(place + "2");
		a.findViewById(R.id.sendbutton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.timeselect_plan).getVisibility());
	}
}
