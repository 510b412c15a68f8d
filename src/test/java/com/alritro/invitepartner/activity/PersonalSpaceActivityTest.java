/*
 * Robolectric tests of a user's space screen, run against the backend that PhotosSetup provides.
 * Each test seeds users, trips, meets, invites, photos or a custom route into the backend. Then
 * open builds the activity with the U_ extras, gives it focus, idles the main looper and waits
 * until both the trips and the meets containers have children. Assertions read the views: header
 * texts, child counts of the trip and meet containers before and after their more buttons,
 * footprint rows bound through the adapter, and the next activity each tap starts, with its
 * extras. setUp logs out first, so a test that needs a signed-in user logs in itself.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;
import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;
import com.alritro.invitepartner.data.Personal_Photo_Lists;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A user's space, opened with U_id and the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSpaceActivityTest {

	/**
	 * Seeded directly through its fields (spaces, invites, photos) and queried for request counts
	 * with hits.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = PhotosSetup.backend();
		// the login lives in LoginHelp's statics, which outlast a test
		PhotosSetup.logout();
	}

	/** Opens the user's space and waits for the profile, trips and meets. */
	private static PersonalSpaceActivity open(Accounts.User u) throws Exception {
		// U_id selects whose space opens; the other extras carry the avatar, U_nikename and sex
		// from the same user record.
		Intent intent = new Intent().putExtra("U_id", u.uid).putExtra("U_avatarUrl", u.avatar)
				.putExtra("U_nikename", u.nickname).putExtra("U_sex", u.sex);
		PersonalSpaceActivity a = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup().get();
		a.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		TestBackend.waitFor(() -> count(a, R.id.yetgorelativelayout) > 0 && count(a, R.id.wanttorelativelayout) > 0);
		return a;
	}

	private static int count(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	private static String path(String imageUrl) {
		// Drops the image host prefix but keeps its last character. If the host ends in '/', the
		// result is a path starting with '/', the form that backend.hits is asked about.
		return imageUrl.substring(Backend.IMAGE_HOST.length() - 1);
	}

	private static String started(Activity a) {
		// Each call takes the next started intent off the queue, so two calls in a row see two
		// different starts.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The footprint row at index i, as the list binds it (after its header and first row). */
	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.personallist);
		// Skips the list's header views and one more row ahead of the footprints, so i counts
		// footprints from 0. Binding a row through getView is also how the paging test makes the
		// adapter reach a position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + 1 + i, null, list);
	}

	@Test
	public void someoneElsesHeaderTripsAndMeetsWithTheirMoreButtons() throws Exception {
		PhotosSetup.login("visitor");
		Accounts.User u = PhotosSetup.user("Vee");
		u.sex = "2";
		u.remark = "Slow travel";
		u.avatar = backend.putImage(PhotosSetup.jpeg());
		u.bgImage = backend.putImage(PhotosSetup.jpeg());
		// Three trips and three dated meets are added, then one undated meet, Place3, added last.
		for (int i = 0; i < 3; i++) {
			PhotosSetup.trip(u);
			backend.spaces.addMeet(u.uid, "Place" + i, "1700000000", "1702000000");
		}
		backend.spaces.addMeet(u.uid, "Place3", "", "");
		PersonalSpaceActivity a = open(u);
		assertEquals(u.nickname, text(a, R.id.titletexte));
		assertEquals(a.getString(R.string.woman), text(a, R.id.per_header_sex_value));
		assertEquals("Slow travel", text(a, R.id.per_header_nal_value));
		// the header fetches their background and avatar from the image host
		TestBackend.waitFor(() -> backend.hits(path(u.bgImage)) > 0 && backend.hits(path(u.avatar)) > 0);
		// The add button stays invisible in someone else's space. In one's own space a tap on it
		// opens the add chooser.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.per_header_photo).getVisibility());
		// Two of the three trips show at first. The more tap brings the third and hides the
		// button.
		assertEquals(2, count(a, R.id.yetgorelativelayout));
		assertEquals(View.GONE, a.findViewById(R.id.per_item_ava_layout).getVisibility());
		a.findViewById(R.id.yet_go_more).performClick();
		TestBackend.waitFor(() -> count(a, R.id.yetgorelativelayout) == 3);
		assertEquals(View.GONE, a.findViewById(R.id.yet_go_more).getVisibility());
		// Meets show three of four at first. The first meet text is Place3, the last one added, so
		// the newest comes first.
		assertEquals(3, count(a, R.id.wanttorelativelayout));
		assertEquals("Place3", text(a, R.id.personal_want_loc));
		a.findViewById(R.id.want_to_more).performClick();
		TestBackend.waitFor(() -> count(a, R.id.wanttorelativelayout) == 4);
		// a visitor's tap on a meet opens nothing
		((ViewGroup) a.findViewById(R.id.wanttorelativelayout)).getChildAt(0).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void chatWithThemIsRefusedLoggedOut() throws Exception {
		Accounts.User u = PhotosSetup.user("Chat");
		PersonalSpaceActivity a = open(u);
		a.findViewById(R.id.per_header_name1).performClick();
		// Logged out, the chat button only shows the must-login toast and starts nothing. After
		// login, a new screen passes the token, the other user's id and their nickname to the chat
		// room.
		assertEquals(a.getString(R.string.must_login_must), PhotosSetup.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		Accounts.User me = PhotosSetup.login("talker");
		a = open(u);
		a.findViewById(R.id.per_header_name1).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(me.token, chat.getStringExtra("userToken"));
		assertEquals(u.uid, chat.getStringExtra("userId"));
		assertEquals(u.nickname, chat.getStringExtra("toTextV"));
	}

	@Test
	public void theirAvatarOpensBig() throws Exception {
		Accounts.User u = PhotosSetup.user("Face");
		u.avatar = backend.putImage(PhotosSetup.jpeg());
		PersonalSpaceActivity a = open(u);
		a.findViewById(R.id.per_header_avatar_bg).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// theValueList holds Personal_Photo_Lists entries. For the avatar, entry 0 carries the
		// avatar URL exactly as stored.
		Object[] list = (Object[]) viewer.getSerializableExtra("theValueList");
		assertEquals(u.avatar, ((Personal_Photo_Lists) list[0]).photo_url);
	}

	@Test
	public void footprintsOpenTheInviteThePlanOrThePictures() throws Exception {
		Accounts.User u = PhotosSetup.user("Steps");
		Accounts.User other = PhotosSetup.user("Host");
		// Times are seconds before now, which fixes the expected order: invite -100, comment -200,
		// meet -250, four photos -400, and a single photo three days back.
		long now = System.currentTimeMillis() / 1000;
		Invites.Invite mine = invite(u, "Mine", now - 100);
		Invites.Invite theirs = invite(other, "Theirs", now - 300);
		Invites.Comment c = new Invites.Comment();
		c.id = backend.newId();
		c.uid = u.uid;
		c.body = "Count me in";
		c.createTime = String.valueOf(now - 200);
		// The comment is by u on another user's invite. It shows among u's footprints, and its tap
		// opens that other invite.
		theirs.comments.add(c);
		backend.spaces.addMeet(u.uid, "Kashgar", "", "").createTime = String.valueOf(now - 250);
		// The four photos share one time, so they form one row and its tap sends all four.
		for (Photos.Photo p : PhotosSetup.trip(u, "a", "b", "c", "d").photos) {
			p.createTime = String.valueOf(now - 400);
		}
		// A fifth photo in a second trip, three days older, makes its own row last.
		PhotosSetup.trip(u, "e").photos.get(0).createTime = String.valueOf(now - 3 * 86400);
		PersonalSpaceActivity a = open(u);
		TestBackend.waitFor(() -> ((ListView) a.findViewById(R.id.personallist)).getAdapter().getCount() > 2);
		// newest first: my invite, my comment, my meet, four photos of a day in one row, a photo
		row(a, 0).findViewById(R.id.personal_item_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mine.id, next.getStringExtra("sticky_id"));
		View comment = row(a, 1);
		assertEquals("Count me in", ((TextView) comment.findViewById(R.id.personal_item2_text_replay_value)).getText().toString());
		comment.findViewById(R.id.personal_item_layout).performClick();
		assertEquals(theirs.id, shadowOf(a).getNextStartedActivity().getStringExtra("sticky_id"));
		row(a, 2).findViewById(R.id.personal_item_layout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyPlanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(u.uid, next.getStringExtra("uid"));
		row(a, 3).findViewById(R.id.personal_item_image_v2).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ACertainPersonPicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, ((Object[]) next.getSerializableExtra("theValueList")).length);
		row(a, 4).findViewById(R.id.personal_item_image_v1).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
		// isCurrent 0 means the single photo is the first entry the viewer receives.
		assertEquals(0, next.getIntExtra("isCurrent", -1));
	}

	private Invites.Invite invite(Accounts.User u, String body, long time) {
		Invites.Invite i = new Invites.Invite();
		i.id = backend.newId();
		i.uid = u.uid;
		i.body = body;
		i.createTime = String.valueOf(time);
		backend.invites.invites.add(i);
		return i;
	}

	@Test
	public void footprintsArePaged() throws Exception {
		Accounts.User u = PhotosSetup.user("Many");
		for (int i = 0; i < 51; i++) {
			backend.spaces.addMeet(u.uid, "Town" + i, "", "");
		}
		PersonalSpaceActivity a = open(u);
		ListView list = (ListView) a.findViewById(R.id.personallist);
		// headers + 51 is the one leading row plus a page of 50 footprints. Binding footprint 49,
		// the last one on the page, must load the 51st, making headers + 52.
		TestBackend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 51);
		row(a, 49);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 52);
	}

	@Test
	public void mySpaceAddMenuAndMeetsList() throws Exception {
		Accounts.User me = PhotosSetup.login("own");
		backend.spaces.addMeet(me.uid, "Xian", "", "");
		PersonalSpaceActivity a = open(me);
		int[] buttons = { R.id.p_want_to, R.id.p_yet_to };
		// The chooser is opened again on each pass. p_want_to sends addTripsOrMeets 1 and p_yet_to
		// sends 2.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.per_header_photo).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.checkbox).getVisibility());
			assertEquals(a.getString(R.string.personal_want_to), text(a, R.id.p_want_to));
			a.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(PersonalAddTripsOrMeetsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i + 1, next.getIntExtra("addTripsOrMeets", 0));
		}
		((ViewGroup) a.findViewById(R.id.wanttorelativelayout)).getChildAt(0).performClick();
		assertEquals(PersonalMeetsListActivity.class.getName(), started(a));
	}

	/** After deleting one of my trips, "more" shows every trip left. */
	@Test
	public void moreAfterADeleteShowsEveryTripLeft() throws Exception {
		Accounts.User me = PhotosSetup.login("del");
		Photos.Trip[] t = new Photos.Trip[4];
		for (int i = 0; i < 4; i++) {
			t[i] = PhotosSetup.trip(me);
		}
		PersonalSpaceActivity a = open(me);
		ViewGroup trips = a.findViewById(R.id.yetgorelativelayout);
		// Trip views carry the trip id as their view id. Tapping one and then p_yet_to brings the
		// confirm dialog whose positive button deletes that trip, leaving one trip shown.
		trips.findViewById(Integer.parseInt(t[3].id)).performClick();
		a.findViewById(R.id.p_yet_to).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.waitFor(() -> trips.getChildCount() == 1);
		a.findViewById(R.id.yet_go_more).performClick();
		TestBackend.waitFor(() -> trips.getChildCount() > 1);
		// Of the four trips, three remain, and each of t[0] to t[2] must be found by its id.
		assertEquals(3, trips.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertNotNull(trips.findViewById(Integer.parseInt(t[i].id)));
		}
	}

	/** Back closes the add chooser with its overlay. */
	@Test
	public void backClosesTheChooserAndItsOverlay() throws Exception {
		PersonalSpaceActivity a = open(PhotosSetup.login("back"));
		a.findViewById(R.id.per_header_photo).performClick();
		a.onBackPressed();
		// Back must hide both the chooser and the per_none_layout overlay.
		assertEquals(View.GONE, a.findViewById(R.id.checkbox).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.per_none_layout).getVisibility());
	}

	/** A photo footprint with one URL, not "small,big", shows that photo. */
	@Test
	public void aPhotoFootprintWithOneUrlShows() throws Exception {
		Accounts.User u = PhotosSetup.user("One");
		String url = backend.putImage(PhotosSetup.jpeg());
		// Answers user/events for u with one event of type p whose content is a single URL with no
		// comma. For any other uid the handler returns null.
		backend.route("user/events", req -> u.uid.equals(req.get("uid")) ? Backend.ok(new JSONArray().put(new JSONObject()
				.put("type", "p").put("create_time", Backend.now()).put("id", backend.newId()).put("content", url))) : null);
		PersonalSpaceActivity a = open(u);
		TestBackend.waitFor(() -> ((ListView) a.findViewById(R.id.personallist)).getAdapter().getCount() > 2);
		row(a, 0).findViewById(R.id.personal_item_image_v1).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(url, ((Personal_Photo_Lists) ((Object[]) viewer.getSerializableExtra("theValueList"))[0]).photo_url);
	}
}
