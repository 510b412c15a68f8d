/*
 * Checks the plan tab against the backend that TestBackend.start() returns. plan() seeds plans,
 * open() saves a city and starts the tab under its host, and assertions read the list adapter that
 * rows() and row() expose. Results arrive asynchronously, so each test polls with
 * TestBackend.waitFor until the row count it expects appears. Every instance builds its own city
 * name, so plans other tests leave behind stay out of its results.
 */
package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.config.LoginHelp;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plan tab (tab 1): plans by city, grouped by month. */
@RunWith(RobolectricTestRunner.class)
public class PlanSearchActivityTest {

	/**
	 * Kept as a field so a test can read request counts with hits() before and after an action.
	 */
	private final Backend backend = PhotosSetup.backend();
	/** A city only this test's plans are in. */
	private final String city = "City" + System.nanoTime();

	/** A user with an avatar, as the plan rows show only those. */
	static Accounts.User traveller() {
		Accounts.User u = PhotosSetup.user("traveller");
		// Stores the JPEG with the backend and keeps what putImage returns as the avatar, so the
		// user's plans pass the avatar filter.
		u.avatar = PhotosSetup.backend().putImage(PhotosSetup.jpeg());
		return u;
	}

	/** A three-day plan of the user from the day. */
	static void plan(Accounts.User u, String place, int year, int month, int day) {
		// GregorianCalendar months are zero-based, hence month - 1; the local midnight is then
		// turned from milliseconds into Unix seconds, e.g. 2031-01-10 becomes that day's midnight
		// in seconds.
		long start = new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000;
		// The end is the start plus 3 × 86400 seconds, three whole days; both ends are passed as
		// decimal strings.
		PhotosSetup.backend().spaces.addMeet(u.uid, place, String.valueOf(start), String.valueOf(start + 3 * 86400));
	}

	/** The tab under its host, with this city stored. */
	private static PlanSearchActivity open(String stored) {
		// The city is saved before the activity starts, because the tab reads the stored city when
		// it first loads; an empty string leaves it to locate one.
		new LoginHelp(RuntimeEnvironment.getApplication()).saveLocal(stored);
		// The host tab activity is built and set up first, because the tab runs inside it.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		return Robolectric.buildActivity(PlanSearchActivity.class).setup().get();
	}

	private static ListAdapter rows(PlanSearchActivity a) {
		return ((ListView) a.findViewById(R.id.invitelistview)).getAdapter();
	}

	private static View row(PlanSearchActivity a, int position) {
		// A null convertView makes the adapter build a fresh row each time, so every call binds
		// the position anew, which the paging test relies on.
		return rows(a).getView(position, null, (ListView) a.findViewById(R.id.invitelistview));
	}

	private static String keyword(PlanSearchActivity a) {
		return ((EditText) a.findViewById(R.id.plan_search_edit)).getText().toString();
	}

	@Test
	public void searchesTheStoredCityGroupedByMonth() throws Exception {
		// The first user is kept so the avatar click can be matched to the plan dated 10 January.
		Accounts.User first = traveller();
		plan(first, city, 2031, 1, 10);
		plan(traveller(), city, 2031, 1, 20);
		plan(traveller(), city, 2031, 3, 5);
		PlanSearchActivity a = open(city);
		// Four rows: a January header, one row holding both January plans, a March header and a
		// row with the March plan.
		TestBackend.waitFor(() -> rows(a).getCount() == 4);
		String year = "2031" + a.getString(R.string.pick_n) + "/";
		// The header text is the year, pick_n, a slash, the month number without a leading zero,
		// then pick_y.
		assertEquals(year + "1" + a.getString(R.string.pick_y), ((TextView) row(a, 0).findViewById(R.id.header_text)).getText());
		assertEquals(year + "3" + a.getString(R.string.pick_y), ((TextView) row(a, 2).findViewById(R.id.header_text)).getText());
		// Row 1 is the January row; its first avatar belongs to the earlier plan, the 10th, which
		// the first user owns.
		row(a, 1).findViewById(R.id.item_avatar1).performClick();
		Intent space = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(first.uid, space.getStringExtra("U_id"));
	}

	@Test
	public void searchesTheLocatedCityWhenNoneIsStored() throws Exception {
		plan(traveller(), city, 2031, 5, 1);
		// The located city name ends in "市", and the test expects the keyword and the saved
		// location name to be the city without that suffix.
		LocationClient.setHostLocation(new BDLocation(30.57, 104.07, city + "市"));
		try {
			PlanSearchActivity a = open("");
			// Two rows: one month header and one row with the single May plan.
			TestBackend.waitFor(() -> rows(a).getCount() == 2);
			assertEquals(city, keyword(a));
			assertEquals(city, new LoginHelp(a).getLocationName());
		} finally {
			// The host location is cleared in finally so later tests do not find this located
			// city.
			LocationClient.setHostLocation(null);
		}
	}

	@Test
	public void pagesFiftyAtATime() throws Exception {
		Accounts.User u = traveller();
		for (int i = 0; i < 53; i++) {
			// 53 plans on days 1 to 28 of June 2031 (i % 28 wraps at 28), so they all fall under
			// one month header.
			plan(u, city, 2031, 6, 1 + i % 28);
		}
		PlanSearchActivity a = open(city);
		// a header and 13 rows of four for the first 50
		TestBackend.waitFor(() -> rows(a).getCount() >= 14);
		// binding the last row asks for the next page
		row(a, rows(a).getCount() - 1);
		// After the second page, 53 plans need ⌈53 / 4⌉ = 14 rows plus the header, so 15.
		TestBackend.waitFor(() -> rows(a).getCount() == 15);
	}

	@Test
	public void anEmptyKeywordSendsNoSearch() throws Exception {
		plan(traveller(), city, 2031, 2, 1);
		PlanSearchActivity a = open(city);
		TestBackend.waitFor(() -> rows(a).getCount() == 2);
		// The search request count is read once the first search has finished, so only requests
		// made afterwards can change it.
		int hits = backend.hits("/api/v1/meet/search");
		((EditText) a.findViewById(R.id.plan_search_edit)).setText(" ");
		((EditText) a.findViewById(R.id.plan_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword of one space must count as empty: no request reaches the search endpoint.
		assertEquals(hits, backend.hits("/api/v1/meet/search"));
	}

	@Test
	public void aHotPlaceSearchesItsPlans() throws Exception {
		Accounts.User u = traveller();
		backend.invites.add(u.uid, city, "Lhasa", "a ride", "1900000000");
		plan(u, city, 2031, 7, 1);
		// The stored city matches no plan, so the grid's hot places are the only route to this
		// test's city.
		PlanSearchActivity a = open("Nowhere" + System.nanoTime());
		GridView grid = (GridView) a.findViewById(R.id.order_click_grid);
		TestBackend.waitFor(() -> grid.getAdapter().getCount() > 0);
		int at = 0;
		// Scans the hot-place cells for this test's city; if it is missing, getItem eventually
		// runs past the end and the test fails.
		while (!city.equals(grid.getAdapter().getItem(at))) {
			at++;
		}
		View cell = grid.getAdapter().getView(at, null, grid);
		// the place takes the cell's whole width, so it reads whole
		cell.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// Measured at an exact width of 160 px, the text view must take all 160 px.
		assertEquals(160, cell.findViewById(R.id.textv).getMeasuredWidth());
		cell.findViewById(R.id.textv).performClick();
		// Tapping the place runs a search for it, shown as one header and one row.
		TestBackend.waitFor(() -> rows(a).getCount() == 2);
		assertEquals(city, keyword(a));
	}

	@Test
	public void myPlansNeedALogin() {
		// Clears the login kept in LoginHelp's statics so the first tap finds nobody logged in.
		PhotosSetup.logout();
		PlanSearchActivity a = open(city);
		a.findViewById(R.id.myplanbutton).performClick();
		assertEquals(a.getString(R.string.must_login_must), PhotosSetup.toast());
		// The login is saved while the same activity stays open, so the button must read the login
		// at tap time rather than when the screen was created.
		Accounts.User me = PhotosSetup.login("planner");
		a.findViewById(R.id.myplanbutton).performClick();
		Intent mine = shadowOf(a).getNextStartedActivity();
		assertEquals(MyPlanActivity.class.getName(), mine.getComponent().getClassName());
		// MyPlanActivity receives the saved uid and nickname in the "uid" and "username" extras.
		assertEquals(me.uid, mine.getStringExtra("uid"));
		assertEquals(me.nickname, mine.getStringExtra("username"));
	}
}
