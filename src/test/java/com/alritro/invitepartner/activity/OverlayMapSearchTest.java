/*
 * Robolectric tests for the map search screen in two forms. OverlayMapSearchActivity is opened
 * with a "defaultStr" place, and OverlayMapSearch is driven by typing into its search field. Tests
 * post invites and meets through the fake backend and open the screen on a place. They wait for
 * the result list to reach an expected row count, then check list rows, paging, the map centre and
 * the markers in the map's first overlay. point() turns a backend place into the GeoPoint the map
 * uses, so centre checks compare like with like.
 */
package com.alritro.invitepartner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;
import backend.Plans;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.AllMapSearch;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map search: OverlayMapSearchActivity (opened with defaultStr) and its tab twin
 * OverlayMapSearch. Each test uses places of places.txt no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayMapSearchTest {

	private final Backend backend = PhotosSetup.backend();
	private final Accounts.User poster = PhotosSetup.user("poster");

	/**
	 * Every invite comes from the same poster with a fixed time, and its title is "ride " plus the
	 * start place, which the row checks read back.
	 */
	private Invites.Invite invite(String from, String to) {
		return backend.invites.add(poster.uid, from, to, "ride " + from, "1900000000");
	}

	/** The screen as AllContentsType opens it, inside the tab host, after its first search. */
	private static OverlayMapSearchActivity open(String place, int rows) throws Exception {
		// MainTabActivity is set up first so the screen runs with the tab host present, as it does
		// when opened from AllContentsType.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayMapSearchActivity.class);
		OverlayMapSearchActivity a = Robolectric.buildActivity(OverlayMapSearchActivity.class,
				intent.putExtra("defaultStr", place)).setup().get();
		InvitesSetup.settle();
		// Results arrive asynchronously; waiting on the exact row count also proves how many rows
		// the search produced.
		TestBackend.waitFor(() -> list(a).getCount() == rows);
		return a;
	}

	private static ListAdapter list(Activity a) {
		return ((ListView) a.findViewById(R.id.invitelistview)).getAdapter();
	}

	private static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.bmapView);
	}

	private static GeoPoint point(String place) {
		Plans.Place p = PhotosSetup.backend().plans.place(place);
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated;
		// 12.3456789 becomes 12345678.
		return new GeoPoint((int) (p.latitude * 1E6), (int) (p.longitude * 1E6));
	}

	@SuppressWarnings("unchecked")
	private static List<OverlayItem> markers(Activity a) {
		// Assumes the markers live in the map's first overlay, an ItemizedOverlay of OverlayItem.
		return ((ItemizedOverlay<OverlayItem>) map(a).getOverlays().get(0)).getAllItem();
	}

	private static List<String> titles(Activity a) {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : markers(a)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** Binding the last row asks for the next page: the 31st record, under its own month header. */
	static void pages(Activity a, Invites.Invite last) throws Exception {
		// Row 30 is the last of a 31-row first page (a header plus 30 records); binding it fetches
		// the next page, which adds a header and the 31st record for 33 rows.
		list(a).getView(30, null, (ListView) a.findViewById(R.id.invitelistview));
		TestBackend.waitFor(() -> list(a).getCount() == 33);
		assertEquals(last.id, ((AllMapSearch) list(a).getItem(32)).id);
	}

	@Test
	public void opensOnThePlaceItWasGivenAndPagesItsRecords() throws Exception {
		Invites.Invite last = null;
		// 31 invites fill the first page of 30 and leave one for the second page.
		for (int i = 0; i < 31; i++) {
			last = invite("敦煌", "Lhasa");
		}
		OverlayMapSearchActivity a = open("敦煌", 31);
		assertEquals(point("敦煌"), map(a).getMapCenter());
		// a month header, then the first page of 30 records
		assertEquals(1, ((AllMapSearch) list(a).getItem(0)).typeItem);
		assertEquals("ride 敦煌", ((AllMapSearch) list(a).getItem(30)).title);
		pages(a, last);
	}

	@Test
	public void rowsOpenTheInviteOrThePerson() throws Exception {
		Invites.Invite ride = invite("Lhasa", "稻城");
		Accounts.User walker = PhotosSetup.user("walker");
		backend.spaces.addMeet(walker.uid, "稻城", "1900086400", "1900345600");
		// Three rows: the invite and the walker's meet at rows 1 and 2, after the row at position
		// 0.
		OverlayMapSearchActivity a = open("稻城", 3);
		ListView rows = (ListView) a.findViewById(R.id.invitelistview);
		// An invite row opens its detail with "sticky_id"; a meet row opens that person's space
		// with uid and nickname.
		rows.performItemClick(null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ride.id, detail.getStringExtra("sticky_id"));
		rows.performItemClick(null, 2, 2);
		Intent space = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(walker.uid, space.getStringExtra("U_id"));
		assertEquals(walker.nickname, space.getStringExtra("U_nikename"));
	}

	@Test
	public void marksThePlacesInViewAfterTheMapMoves() throws Exception {
		invite("银川", "Lhasa");
		invite("呼和浩特", "Lhasa");
		OverlayMapSearchActivity a = open("银川", 2);
		// Moving the centre to another place triggers a marker search for the new view; only the
		// marker titles are checked.
		map(a).getController().setCenter(point("呼和浩特"));
		TestBackend.waitFor(() -> titles(a).contains("呼和浩特"));
	}

	@Test
	public void aTappedMarkerSearchesItsTitle() throws Exception {
		invite("西宁", "Lhasa");
		// Opening on a place without records gives an empty list, so the later two rows can only
		// come from the tapped marker.
		OverlayMapSearchActivity a = open("兰州", 0);
		map(a).getController().setCenter(point("西宁"));
		TestBackend.waitFor(() -> titles(a).contains("西宁"));
		// Converts the marker's position to screen pixels and releases a touch 2 px above it,
		// which counts as a tap on that marker.
		Point at = map(a).getProjection().toPixels(point("西宁"), null);
		map(a).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
		// Two rows: a header and the one invite, with the search field set to the marker's title.
		TestBackend.waitFor(() -> list(a).getCount() == 2);
		assertEquals("西宁", ((EditText) a.findViewById(R.id.plan_search_edit)).getText().toString());
	}

	@Test
	public void hotPlacesShowOneMoreRowAndSearchATappedPlace() throws Exception {
		String word = "Spot" + System.nanoTime();
		// 28 unique start places all share the destination 黄山, giving the hot list 29 places.
		for (int i = 0; i < 28; i++) {
			invite(word + i, "黄山");
		}
		OverlayMapSearchActivity a = open("九寨沟", 0);
		ListView grid = (ListView) a.findViewById(R.id.order_click_grid);
		// The hot list shows 3 rows plus one extra row at first; the "more" button grows it to 6
		// plus one.
		TestBackend.waitFor(() -> grid.getCount() == 3 + 1);
		a.findViewById(R.id.gridmore).performClick();
		assertEquals(6 + 1, grid.getCount());
		// Each row holds four cells tagged with their place; only the cell tagged 黄山 is clicked.
		for (int row = 0; row < 6; row++) {
			View cells = grid.getAdapter().getView(row, null, grid);
			for (int id : new int[] { R.id.textv, R.id.textv1, R.id.textv2, R.id.textv3 }) {
				if ("黄山".equals(cells.findViewById(id).getTag())) {
					cells.findViewById(id).performClick();
				}
			}
		}
		assertEquals("黄山", ((EditText) a.findViewById(R.id.plan_search_edit)).getText().toString());
		InvitesSetup.settle();
		// 29 rows: a header plus the 28 invites to 黄山.
		assertEquals(29, list(a).getCount());
	}

	@Test
	public void theTabSearchesATypedPlaceAndPagesItsRecords() throws Exception {
		Invites.Invite last = null;
		for (int i = 0; i < 31; i++) {
			last = invite("张家界", "Lhasa");
		}
		Robolectric.buildActivity(MainTabActivity.class).setup();
		OverlayMapSearch a = Robolectric.buildActivity(OverlayMapSearch.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.plan_search_edit);
		int hits = backend.hits("/map/records_for_geo");
		// A blank search is dropped before any request, so the records endpoint's hit count is
		// unchanged.
		edit.setText(" ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(hits, backend.hits("/map/records_for_geo"));
		edit.setText("张家界");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> list(a).getCount() == 31);
		assertEquals(point("张家界"), map(a).getMapCenter());
		pages(a, last);
	}
}
