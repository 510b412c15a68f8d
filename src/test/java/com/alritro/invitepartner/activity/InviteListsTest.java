/*
 * Exercises the invite list screens against the shared TestBackend: the search form and its result
 * list, the user's own invites and replies, similar invites, the three-page list with keyword
 * search, and the home feed. Each test adds invites through the invite helper with a place name
 * unique to the test instance, so data left by other tests never matches. Helpers read a list's
 * own adapter past its header and footer wrapper, tap rows with the header count added, and open
 * screens with their extras before settling. Paging is checked by binding the last of 30 rows,
 * which asks for the next page. Several tests hold or fail requests with backend routes and
 * latches and wait for request threads with answerAll.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;
import backend.Photos;
import cn.alritro.net.task.AsyncBaseTask;

import com.alritro.invitepartner.Fragment.HotFragment;
import com.alritro.invitepartner.Fragment.PublishFragment;
import com.alritro.invitepartner.Fragment.StartTimeFragment;
import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.AllInvite;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.data.PersonalStickies;
import com.alritro.invitepartner.timecheck.WheelView;
import com.alritro.invitepartner.utils.PullToRefresh;
import com.alritro.invitepartner.utils.PullToRefreshListView;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The invite lists: search by condition, my invites, my replies, similar invites, the three pages, the home feed. */
@RunWith(RobolectricTestRunner.class)
public class InviteListsTest {

	/**
	 * The backend the screens talk to; tests add data to it and count its hits.
	 */
	private final Backend backend = TestBackend.start();
	private final Accounts.User poster = PhotosSetup.user("poster");
	/** A place name only this test's invites use. */
	private final String place = "P" + System.nanoTime();

	private Invites.Invite invite(String from, String to, String body, long start) {
		// Every invite made here is posted by poster; the start time is passed as a string of
		// whole seconds.
		return backend.invites.add(poster.uid, from, to, body, String.valueOf(start));
	}

	/** The list's own rows, without its header and footer. */
	private static Adapter rows(Activity a, int list) {
		Adapter adapter = ((ListView) a.findViewById(list)).getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
		// unwrapping makes index 0 the first data row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Taps a row and gives back the intent the screen started. */
	private static Intent click(Activity a, int list, int row) {
		ListView l = (ListView) a.findViewById(list);
		// performItemClick takes the position counted with header rows, so the header count is
		// added, while the id argument is the data row itself.
		l.performItemClick(null, row + l.getHeaderViewsCount(), row);
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
		// setClass fills in the component, so an intent built without one, such as new Intent(),
		// can still start the screen; settle then lets its first load answer.
		T a = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		settle();
		return a;
	}

	/**
	 * Seconds since the epoch for the given hour the given number of days from now, keeping the
	 * current minutes and seconds; today(0, 12) is around noon today.
	 */
	private static long today(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void searchWithNothingFilledIsRefused() {
		SearchConditionActivity a = Robolectric.buildActivity(SearchConditionActivity.class).setup().get();
		a.findViewById(R.id.gosearch).performClick();
		// Neither place nor day is filled in, so no result screen starts.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Start place, destination and today, around (the wheel's default), then after, then before. */
	@Test
	public void searchesByPlacesAndDay() throws Exception {
		// Two matching invites, today and three days later, plus a third at the same start with
		// another destination that must never be listed.
		Invites.Invite now = invite(place, "D" + place, "today", today(0, 12));
		Invites.Invite later = invite(place, "D" + place, "later", today(3, 12));
		invite(place, "Elsewhere", "other destination", today(0, 12));
		SearchConditionActivity a = Robolectric.buildActivity(SearchConditionActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editchufadi)).setText(place);
		((EditText) a.findViewById(R.id.editmudidi)).setText("D" + place);
		// With today's day, wheel item 1 sends fromto and finds only today's invite; item 2 sends
		// after and finds today's then the later one; item 0 sends before and finds only today's.
		String[] expected = { now.id, now.id + later.id, now.id };
		int[] wheel = { 1, 2, 0 };
		for (int k = 0; k < 3; k++) {
			((WheelView) a.findViewById(R.id.passw_4)).setCurrentItem(wheel[k]);
			// buttonyes confirms the wheel's choice before searching.
			a.findViewById(R.id.buttonyes).performClick();
			a.findViewById(R.id.gosearch).performClick();
			Intent search = shadowOf(a).getNextStartedActivity();
			assertEquals(new String[] { "fromto", "after", "before" }[k], search.getStringExtra("aroundcheck"));
			SearchListResultActivity result = open(SearchListResultActivity.class, search);
			Adapter list = rows(result, R.id.interestedlist);
			// The ids are joined in list order, so both the members and their order are compared.
			String ids = "";
			for (int r = 0; r < list.getCount(); r++) {
				ids += ((AllSearch) list.getItem(r)).sticker_id;
			}
			assertEquals(expected[k], ids);
		}
	}

	/** A search with only a start place (no day: timev 0) pages by 30; a row shows its invite. */
	@Test
	public void pagesThroughSearchResults() throws Exception {
		// 31 invites with start times one second apart: one more than a page.
		for (int i = 0; i < 31; i++) {
			invite(place, "Lhasa", "invite " + i, 1800000000 + i);
		}
		SearchListResultActivity a = open(SearchListResultActivity.class, new Intent().putExtra("startLocation", place)
				.putExtra("endLocation", "").putExtra("timev", 0L).putExtra("aroundcheck", "before"));
		// timev 0 means no day, and the empty endLocation leaves only the start place to match.
		Adapter list = rows(a, R.id.interestedlist);
		assertEquals(30, list.getCount());
		// Row 29 is the last of the first page; binding it asks for the next page.
		View row = list.getView(29, null, (ListView) a.findViewById(R.id.interestedlist));
		assertEquals("invite 29", ((TextView) row.findViewById(R.id.contents)).getText().toString());
		row.findViewById(R.id.item_avatar).performClick();
		assertEquals(poster.uid, shadowOf(a).getNextStartedActivity().getStringExtra("U_id"));
		settle();
		// settle lets the second page answer, adding the 31st invite.
		assertEquals(31, list.getCount());
	}

	/** My invites, newest first; a row shows its text, its avatar opens the space, the row the detail, and a delete there reloads the list. */
	@Test
	public void listsMyInvites() throws Exception {
		Accounts.User me = PhotosSetup.login("me");
		backend.invites.add(me.uid, place, "Lhasa", "first", "1800000000");
		Invites.Invite second = backend.invites.add(me.uid, place, "Lhasa", "second", "1800000000");
		MyStickyActivity a = InvitesSetup.focused(Robolectric.buildActivity(MyStickyActivity.class).setup().get());
		// Both invites share a start time; second is listed first because it was added later.
		assertEquals(2, rows(a, R.id.interestedlist).getCount());
		View row = rows(a, R.id.interestedlist).getView(0, null, (ListView) a.findViewById(R.id.interestedlist));
		assertEquals("second", ((TextView) row.findViewById(R.id.contents)).getText().toString());
		row.findViewById(R.id.item_avatar).performClick();
		assertEquals(me.uid, shadowOf(a).getNextStartedActivity().getStringExtra("U_id"));
		Intent detail = click(a, R.id.interestedlist, 0);
		assertEquals(InviteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.id, detail.getStringExtra("sticky_id"));
		// Removed from the backend directly, in place of a delete done in the detail screen.
		backend.invites.invites.remove(second);
		// The OK result with isTheEditOrDelete makes the list load again, leaving only first.
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("isTheEditOrDelete", true));
		settle();
		TestBackend.waitFor(() -> rows(a, R.id.interestedlist).getCount() == 1);
		assertEquals("first", ((PersonalStickies.Personal_Sticky) rows(a, R.id.interestedlist).getItem(0)).sticker_body);
	}

	/** The invites I commented on, with their latest comments; an edit in the detail reloads the list. */
	@Test
	public void listsInvitesIReplied() throws Exception {
		Accounts.User me = PhotosSetup.login("me");
		// Only replied gets a comment from me, so only it is listed.
		Invites.Invite replied = invite(place, "Lhasa", "replied", 1800000000);
		invite(place, "Lhasa", "not replied", 1800000000);
		backend.invites.comment(replied, me.uid, null, "count me in");
		MyReplayActivity a = InvitesSetup.focused(Robolectric.buildActivity(MyReplayActivity.class).setup().get());
		Adapter list = rows(a, R.id.interestedlist);
		assertEquals(1, list.getCount());
		// Each row carries the invite's latest comment as lastc_body.
		assertEquals("count me in", ((AllInvite) list.getItem(0)).lastc_body);
		Intent detail = click(a, R.id.interestedlist, 0);
		assertEquals(replied.id, detail.getStringExtra("sticky_id"));
		// Changed in the backend, so the reload after the result can be recognised by its body.
		replied.body = "edited";
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("isTheEditOrDelete", true));
		settle();
		TestBackend.waitFor(() -> "edited".equals(((AllInvite) rows(a, R.id.interestedlist).getItem(0)).sticky_body));
	}

	/** Invites sharing the start place or a destination, newest first, under the banner of a new invite; avatars through the older loader. */
	@Test
	public void listsSimilarInvites() throws Exception {
		// The poster gets a stored image, so the avatar loader has something to show.
		poster.avatar = backend.putImage(PhotosSetup.jpeg());
		Invites.Invite mine = invite(place, "D" + place, "mine", 1800000000);
		// "D"+place is the second entry of a comma-separated destination, and this invite must
		// still match mine.
		Invites.Invite sameDestination = invite("Chengdu", "Xining,D" + place, "same destination", 1800000000);
		Invites.Invite sameStart = invite(place, "Kashgar", "same start", 1800000000);
		// Shares neither place with mine, so it is left out.
		invite("Chengdu", "Kashgar", "unrelated", 1800000000);
		MatchFitStickyActivity a = open(MatchFitStickyActivity.class,
				new Intent().putExtra("stickty_Id", mine.id).putExtra("stickty_boo", true));
		assertEquals(View.VISIBLE, a.findViewById(R.id.successid).getVisibility());
		Adapter list = rows(a, R.id.interestedlist);
		// mine itself is left out; sameStart was added after sameDestination, so it comes first.
		assertEquals(2, list.getCount());
		assertEquals(sameStart.id, ((AllInvite) list.getItem(0)).sticky_id);
		ListView l = (ListView) a.findViewById(R.id.interestedlist);
		// Waits until the first data row's avatar holds a TransitionDrawable, the drawable the
		// avatar loader sets.
		TestBackend.waitFor(() -> ((ImageView) l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.item_avatar))
				.getDrawable() instanceof TransitionDrawable);
		// Running main-looper tasks up to 10 seconds ahead lets the banner hide.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(View.GONE, a.findViewById(R.id.successid).getVisibility());
		// Data row 1 is sameDestination.
		assertEquals(sameDestination.id, click(a, R.id.interestedlist, 1).getStringExtra("sticky_id"));
	}

	/** The bodies a page of the three-page list shows, in order. */
	private static String bodies(Fragment page) {
		ListView l = (ListView) page.getView().findViewById(R.id.invitelistview);
		Adapter list = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// Each body is followed by ";", so an empty page gives "" and two rows give "a;b;".
		String bodies = "";
		for (int r = 0; r < list.getCount(); r++) {
			bodies += ((AllSearch) list.getItem(r)).sticker_body + ";";
		}
		return bodies;
	}

	/** The pages by start time, by heat and newest; a keyword (none: nothing happens) refreshes all three. */
	@Test
	public void threePagesSearchTogether() throws Exception {
		// hot starts later but has a comment; soon starts earlier.
		Invites.Invite hot = invite(place, "Lhasa", "hot", 1900000000);
		Invites.Invite soon = invite(place, "Lhasa", "soon", 1800000000);
		backend.invites.comment(hot, poster.uid, null, "me too");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		ActivityController<ViewpagerListActivity> c = Robolectric.buildActivity(ViewpagerListActivity.class).setup();
		ViewpagerListActivity a = c.get();
		// Waits for the hot page's first load before searching, so the hit count taken next covers
		// only the keyword searches.
		TestBackend.waitFor(() -> !bodies(HotFragment.newInstance("2")).isEmpty());
		EditText keywords = (EditText) a.findViewById(R.id.editkeywords);
		int searches = backend.hits(Backend.API + "match");
		// Fired while the field is still empty; it must send nothing.
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		keywords.setText(place);
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// By start time soon comes before hot; by heat hot comes before soon.
		TestBackend.waitFor(() -> bodies(StartTimeFragment.newInstance("1")).equals("soon;hot;")
				&& bodies(HotFragment.newInstance("2")).equals("hot;soon;"));
		// the empty keyword sent nothing: only the two shown pages searched
		assertEquals(searches + 2, backend.hits(Backend.API + "match"));
		((ViewPager) a.findViewById(R.id.viewpagerLayout)).setCurrentItem(2);
		// The newest page is only checked once swiped to; soon was added after hot, so it leads.
		TestBackend.waitFor(() -> PublishFragment.newInstance("3").getView() != null
				&& bodies(PublishFragment.newInstance("3")).equals("soon;hot;"));
		// a row opens its invite; a delete there reloads the page
		ListView rows = (ListView) PublishFragment.newInstance("3").getView().findViewById(R.id.invitelistview);
		// The header count is added to reach data row 0, which is soon.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(soon.id, detail.getStringExtra("sticky_id"));
		backend.invites.invites.remove(soon);
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("isTheEditOrDelete", true));
		// After the result the page loads again without soon.
		TestBackend.waitFor(() -> bodies(PublishFragment.newInstance("3")).equals("hot;"));
		// closed, so the next screen has the one set of pages to itself
		c.pause().stop().destroy();
	}

	/** Closed and opened again, the three pages load their next page over the new screen. */
	@Test
	public void reopenedPagesLoadOverTheNewScreen() throws Exception {
		// 31 rows, so the first page of 30 leaves one for the next page.
		for (int i = 0; i < 31; i++) {
			invite(place, "Lhasa", "row" + i, 1800000000 + i);
		}
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// A first screen is opened and destroyed before the second; paging must then work through
		// the second.
		Robolectric.buildActivity(ViewpagerListActivity.class).setup().pause().stop().destroy();
		ActivityController<ViewpagerListActivity> c = Robolectric.buildActivity(ViewpagerListActivity.class).setup();
		ViewpagerListActivity a = c.get();
		EditText keywords = (EditText) a.findViewById(R.id.editkeywords);
		keywords.setText(place);
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// newInstance("1") hands back the start-time page now shown, which getView() below relies
		// on.
		Fragment page = StartTimeFragment.newInstance("1");
		// row0 has the earliest start; splitting "row0;...;row29;" on ";" gives 30 pieces, because
		// split drops trailing empty strings.
		TestBackend.waitFor(() -> bodies(page).startsWith("row0;") && bodies(page).split(";").length == 30);
		ListView rows = (ListView) page.getView().findViewById(R.id.invitelistview);
		// Binding the last of 30 rows starts the next-page request, whose dialog must belong to
		// the new screen a.
		rows.getAdapter().getView(rows.getHeaderViewsCount() + 29, null, rows);
		assertEquals(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Lets that request finish before the screen is destroyed.
		answerAll();
		c.pause().stop().destroy();
	}

	/** A search the server fails after the pages have closed is dropped without a crash. */
	@Test
	public void aSearchFailingAfterThePagesCloseIsDropped() throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		// Only this test's search, recognised by its from value, waits for the screen to close and
		// then fails; other match requests return null.
		backend.route("match", req -> {
			if (place.equals(req.get("from"))) {
				closed.await(10, TimeUnit.SECONDS);
				throw new Exception("down");
			}
			return null;
		});
		Robolectric.buildActivity(MainTabActivity.class).setup();
		ActivityController<ViewpagerListActivity> c = Robolectric.buildActivity(ViewpagerListActivity.class).setup();
		EditText keywords = (EditText) c.get().findViewById(R.id.editkeywords);
		keywords.setText(place);
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Destroyed while the search is still held.
		c.pause().stop().destroy();
		// Releases the failing answer so it reaches the closed screen; the test passes if nothing
		// throws.
		closed.countDown();
		answerAll();
	}

	/** The home feed by last update, paged by its cursor; a trip, a plan and an invite each open their screen. */
	@Test
	public void homeFeedPagesAndOpensEachRow() throws Exception {
		// top, top-1 and top-i order the trip, the plan and invites 2 to 30 from newest down.
		long top = System.currentTimeMillis() / 1000 + 100000000;
		Photos.Trip trip = backend.photos.addTrip(poster.uid, "Coast", "1700000000", "3");
		backend.photos.addPhoto(trip, PhotosSetup.jpeg()).createTime = String.valueOf(top);
		backend.spaces.addMeet(poster.uid, place, "1800000000", "1800086400").createTime = String.valueOf(top - 1);
		Invites.Invite last = null;
		// Invites 2 to 30 make 29 rows; with the trip and the plan that is 31, so invite 30 falls
		// to the second page.
		for (int i = 2; i <= 30; i++) {
			last = invite(place, "Lhasa", "invite " + i, 1800000000);
			last.lastUpdate = String.valueOf(top - i);
		}
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AllContentsTypeActivity a = open(AllContentsTypeActivity.class, new Intent());
		Adapter list = rows(a, R.id.invitelistview);
		assertEquals(30, list.getCount());
		list.getView(29, null, (ListView) a.findViewById(R.id.invitelistview));
		settle();
		// Index 30, loaded through the feed's cursor, is invite 30.
		assertEquals(last.id, ((AllSearch) list.getItem(30)).sub_id);
		// Row 0 is the trip, which opens its detail by trips_id.
		Intent open = click(a, R.id.invitelistview, 0);
		assertEquals(PersonalTripsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(trip.id, open.getStringExtra("trips_id"));
		// Row 1 is the plan, which opens the map search with its place.
		open = click(a, R.id.invitelistview, 1);
		assertEquals(OverlayMapSearchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(place, open.getStringExtra("defaultStr"));
		// Row 2 is invite 2; its intent carries the body as contents.
		assertEquals("invite 2", click(a, R.id.invitelistview, 2).getStringExtra("contents"));
		list.getView(2, null, (ListView) a.findViewById(R.id.invitelistview)).findViewById(R.id.item_avatar).performClick();
		assertEquals(poster.uid, shadowOf(a).getNextStartedActivity().getStringExtra("U_id"));
	}

	/** The home feed's title buttons: my subscriptions and a new invite, each only when logged in. */
	@Test
	public void homeFeedTitleButtonsNeedLogin() throws Exception {
		PhotosSetup.logout();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AllContentsTypeActivity a = open(AllContentsTypeActivity.class, new Intent());
		// Logged out, the new invite button only shows a toast.
		a.findViewById(R.id.title_bar_right).performClick();
		assertEquals(a.getString(R.string.must_login_must), PhotosSetup.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		PhotosSetup.login("me");
		// After login the left button opens subscriptions and the right one the new invite screen.
		a.findViewById(R.id.title_bar_left).performClick();
		assertEquals(MySubscribeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.title_bar_right).performClick();
		assertEquals(InvitenPartnerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A day confirmed and then cleared is not searched: timev is 0. */
	@Test
	public void aClearedDayIsNotSearched() {
		SearchConditionActivity a = Robolectric.buildActivity(SearchConditionActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editchufadi)).setText(place);
		// Confirming the wheel sets a day; clearing it must set timev back to 0.
		a.findViewById(R.id.buttonyes).performClick();
		a.findViewById(R.id.clearsinputbutton).performClick();
		a.findViewById(R.id.gosearch).performClick();
		// The default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0L, shadowOf(a).getNextStartedActivity().getLongExtra("timev", -1));
	}

	/** Lets every request still running answer (its thread ends), as TestBackend does between tests. */
	private static void answerAll() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Request threads are found as classes nested in AsyncBaseTask; each is given up to 10
			// seconds to finish.
			if (t.getClass().getEnclosingClass() == AsyncBaseTask.class) {
				t.join(10000);
			}
		}
		// Runs the callbacks those threads posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** My replies: a pull refresh the server fails ends the pull, so the list takes touches again. */
	@Test
	public void aFailedPullRefreshOfMyRepliesEnds() throws Exception {
		Accounts.User me = PhotosSetup.login("me");
		backend.invites.comment(invite(place, "Lhasa", "replied", 1800000000), me.uid, null, "count me in");
		// A one-element array, so the route's lambda sees the flag change made after it was set
		// up.
		boolean[] down = { false };
		backend.route("user/replys", req -> {
			if (down[0] && me.uid.equals(req.get("uid"))) {
				throw new Exception("down");
			}
			return null;
		});
		MyReplayActivity a = InvitesSetup.focused(Robolectric.buildActivity(MyReplayActivity.class).setup().get());
		// Turned on only after the first load succeeded, so only the pull refresh fails.
		down[0] = true;
		PullToRefresh pull = (PullToRefresh) a.findViewById(R.id.pullDownView);
		// bar is the pull bar's height; the gesture drags three times that far.
		int bar = a.getResources().getDimensionPixelSize(R.dimen.thepullRefrshHeight);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 50, 10 + 3 * bar, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 10 + 3 * bar, 0));
		TestBackend.waitFor(() -> a.getString(R.string.requesterr).equals(PhotosSetup.toast()));
		// STATE_CLOSE after the failure means the pull ended rather than staying open.
		assertEquals(PullToRefresh.STATE_CLOSE, pull.getMyState());
	}

	/** A replied invite without a start time shows today's date. */
	@Test
	public void aRepliedInviteWithoutAStartTimeShowsToday() throws Exception {
		Accounts.User me = PhotosSetup.login("me");
		Invites.Invite replied = invite(place, "Lhasa", "replied", 1800000000);
		// The start time is emptied after the invite was created.
		replied.startTime = "";
		backend.invites.comment(replied, me.uid, null, "count me in");
		MyReplayActivity a = InvitesSetup.focused(Robolectric.buildActivity(MyReplayActivity.class).setup().get());
		View row = rows(a, R.id.interestedlist).getView(0, null, (ListView) a.findViewById(R.id.interestedlist));
		Calendar c = Calendar.getInstance();
		// The expected prefix uses Calendar's zero-based MONTH plus 1, followed by the day of the
		// month.
		assertTrue(((TextView) row.findViewById(R.id.locationname)).getText().toString()
				.startsWith("【" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日】"));
	}

	/** My invites' last row bound twice while the next page loads asks for that page once. */
	@Test
	public void myInvitesAskForTheNextPageOnce() throws Exception {
		Accounts.User me = PhotosSetup.login("me");
		for (int i = 0; i < 31; i++) {
			backend.invites.add(me.uid, place, "Lhasa", "invite " + i, "1800000000");
		}
		// not laid out (not yet visible), so only the two binds below ask for the next page
		MyStickyActivity a = InvitesSetup.focused(Robolectric.buildActivity(MyStickyActivity.class).create().start().resume().get());
		Adapter list = rows(a, R.id.interestedlist);
		assertEquals(30, list.getCount());
		// Bound twice before any answer; answerAll lets the request finish, and 31 rows rather
		// than 32 shows the second page came once.
		list.getView(29, null, (ListView) a.findViewById(R.id.interestedlist));
		list.getView(29, null, (ListView) a.findViewById(R.id.interestedlist));
		answerAll();
		assertEquals(31, list.getCount());
	}

	/** The similar invites' empty banner shows after a pull refresh finds none left. */
	@Test
	public void similarInvitesShowTheEmptyBannerAfterARefreshFindsNone() throws Exception {
		Invites.Invite mine = invite(place, "D" + place, "mine", 1800000000);
		Invites.Invite same = invite(place, "Kashgar", "same start", 1800000000);
		MatchFitStickyActivity a = open(MatchFitStickyActivity.class, new Intent().putExtra("stickty_Id", mine.id));
		// Only same shares mine's start place.
		assertEquals(1, rows(a, R.id.interestedlist).getCount());
		backend.invites.invites.remove(same);
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(R.id.interestedlist);
		// prepareForRefresh and onRefresh start the refresh directly, without a touch gesture.
		l.prepareForRefresh();
		l.onRefresh();
		// Waits until the list reports that its refresh has finished.
		TestBackend.waitFor(() -> !l.isRefreshingData());
		assertEquals(0, rows(a, R.id.interestedlist).getCount());
		// The noneselect banner shows once the refresh finds nothing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.noneselect).getVisibility());
	}
}
