/*
 * Tests the all-invites tab: keyword search, sorting, paging, the time filter, and reloading after
 * a detail screen reports a change. Each test takes a unique word from System.nanoTime and posts
 * invites whose bodies start with it. It then opens the tab under its MainTabActivity host and
 * searches that word, so rows count only this test's invites. settle runs after each action that
 * sends a request and before rows are read.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.InvitesSetup.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.timecheck.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AllContentsActivityTest {

	/**
	 * Field initialisers run for each test instance, so the backend is started and the poster
	 * created before every test.
	 */
	private final Backend backend = TestBackend.start();
	private final Accounts.User poster = PhotosSetup.user("poster");
	/** A word only this test's invites hold. */
	private final String word = "w" + System.nanoTime();
	private ActivityController<AllContentsActivity> tab;

	private Invites.Invite invite(String body, long start) {
		return InvitesSetup.invite(poster, word + " " + body, start);
	}

	/** The tab under its host, after its first load, showing the search for this test's word. */
	private AllContentsActivity open() throws Exception {
		// The host is built first; filtersByTheDayAndRangeOfTheTimePanel finds the time panel's
		// wheel and buttons on MainTabActivity.mainTabActivity.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		tab = Robolectric.buildActivity(AllContentsActivity.class).setup();
		// Lets the first unfiltered load answer before the search is typed.
		settle();
		AllContentsActivity a = tab.get();
		((EditText) a.findViewById(R.id.editkeywords)).setText(word);
		// the keyboard's search key
		((EditText) a.findViewById(R.id.editkeywords)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.invitelistview);
	}

	/** Rows, without the paging footer. */
	private static int rows(Activity a) {
		// With 31 matches, the first page has 30 rows plus the paging footer, so subtracting
		// footers gives 30.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	private static String body(Activity a, int row) {
		return ((AllSearch) list(a).getAdapter().getItem(row)).sticker_body;
	}

	@Test
	public void sortsByCreationOrByHeat() throws Exception {
		Invites.Invite older = invite("older", 1800000000);
		invite("newer", 1800000000);
		backend.invites.comment(older, poster.uid, null, "hot");
		AllContentsActivity a = open();
		// Both invites have the same start time, so the default order by creation puts the
		// later-posted "newer" first.
		assertEquals(word + " newer", body(a, 0));
		// btn2 sorts by heat; the one comment on "older" lifts it above "newer".
		a.findViewById(R.id.btn2).performClick();
		settle();
		assertEquals(word + " older", body(a, 0));
		assertEquals(word + " newer", body(a, 1));
	}

	@Test
	public void pagesThirtyAtATime() throws Exception {
		// 31 invites, one more than a page of 30.
		for (int i = 0; i < 31; i++) {
			invite("n" + i, 1800000000);
		}
		AllContentsActivity a = open();
		assertEquals(30, rows(a));
		// binding the last row asks for the next page
		list(a).getAdapter().getView(29, null, list(a));
		// The second page brings the one remaining invite. n0 was posted first, so it comes last,
		// at row 30.
		settle();
		assertEquals(31, rows(a));
		assertEquals(word + " n0", body(a, 30));
	}

	@Test
	public void searchesAKeywordAndClearsIt() throws Exception {
		Invites.Invite mine = invite("to the lakes", 1800000000);
		AllContentsActivity a = open();
		assertEquals(1, rows(a));
		assertEquals(word, ((TextView) a.findViewById(R.id.search_keyworlds)).getText().toString());
		list(a).performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine.id, detail.getStringExtra("sticky_id"));
		a.findViewById(R.id.clearsBtn).performClick();
		settle();
		// Clearing the keyword reloads without a filter, and the first page is capped at 30 rows.
		assertEquals(Math.min(30, backend.invites.invites.size()), rows(a));
		assertEquals("", ((TextView) a.findViewById(R.id.search_keyworlds)).getText().toString());
	}

	@Test
	public void anEmptyKeywordSendsNoSearch() throws Exception {
		AllContentsActivity a = open();
		// Counts requests to the match path so far; the same count afterwards shows that a blank
		// keyword sent no search.
		int hits = backend.hits("/api/v1/match");
		((EditText) a.findViewById(R.id.editkeywords)).setText(" ");
		((EditText) a.findViewById(R.id.editkeywords)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(hits, backend.hits("/api/v1/match"));
	}

	@Test
	public void filtersByTheDayAndRangeOfTheTimePanel() throws Exception {
		// In seconds, like the invite start times; the two invites sit 7 days (604800 s) before
		// and after now.
		long now = System.currentTimeMillis() / 1000;
		invite("last week", now - 7 * 86400);
		invite("next week", now + 7 * 86400);
		AllContentsActivity a = open();
		assertEquals(2, rows(a));
		a.findViewById(R.id.time_search).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchLayoutTime).getVisibility());
		MainTabActivity host = MainTabActivity.mainTabActivity;
		// today, "after"
		((WheelView) host.findViewById(R.id.passw_4)).setCurrentItem(2);
		// Applying the panel keeps only the invite after today and hides the panel.
		host.findViewById(R.id.buttonyes).performClick();
		settle();
		assertEquals(1, rows(a));
		assertEquals(word + " next week", body(a, 0));
		assertEquals(View.GONE, a.findViewById(R.id.searchLayoutTime).getVisibility());
		a.findViewById(R.id.time_search).performClick();
		// buttonyesnone clears the time filter: both invites come back and the label is emptied.
		host.findViewById(R.id.buttonyesnone).performClick();
		settle();
		assertEquals(2, rows(a));
		assertEquals("", ((TextView) a.findViewById(R.id.time_search)).getText().toString());
	}

	@Test
	public void reloadsWhenTheDetailSaysItsInviteChanged() throws Exception {
		Invites.Invite gone = invite("deleted", 1800000000);
		Invites.Invite edited = invite("edited", 1800000000);
		AllContentsActivity a = open();
		// deleted: its detail answers RESULT_OK with the flag
		list(a).performItemClick(null, 1, 1);
		// Removed from the backend before the result arrives, so the reload it triggers no longer
		// returns it.
		backend.invites.invites.remove(gone);
		Intent result = new Intent().putExtra("isTheEditOrDelete", true);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, result);
		settle();
		assertEquals(1, rows(a));
		// edited: the editor sets the static flags, the list reloads on resume
		edited.body = word + " changed";
		AllContentsActivity.isTheRefreshValue = true;
		AllContentsActivity.sticktyId = edited.id;
		// Pausing then resuming reaches onResume, where the flags set above make the tab load
		// again and show the edited body.
		tab.pause().resume();
		settle();
		assertEquals(word + " changed", body(a, 0));
	}
}
