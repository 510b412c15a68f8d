/*
 * Robolectric tests for the description editor, opened with the same extras the trip and photo
 * screens pass. The edit helper checks that the old text is shown, types new text and taps the
 * title-bar confirm button, then hands the still-running activity back. The returns helper waits
 * for the activity to finish and checks RESULT_OK with the text under editValue. The backend's
 * stored description is checked afterwards. A blank entry must keep the screen open, send no
 * request to the photo description path and leave the old text.
 */
package com.alritro.invitepartner.activity;

import static com.alritro.invitepartner.activity.PhotosSetup.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.Photos;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditDescriptionActivityTest {

	/** Opens the screen as the trip and photo screens do, types the text and confirms. */
	private static PersonalEditDescriptionActivity edit(boolean trip, String id, String old, String text) {
		// allDesOrPicDes picks which id key is used: true puts the id under trips_id, false under
		// pics_id. desValue seeds the field.
		Intent i = new Intent().putExtra("allDesOrPicDes", trip).putExtra(trip ? "trips_id" : "pics_id", id).putExtra("desValue", old);
		PersonalEditDescriptionActivity a = Robolectric.buildActivity(PersonalEditDescriptionActivity.class, i).setup().get();
		assertEquals(old, ((EditText) a.findViewById(R.id.descriptionvalue)).getText().toString());
		((EditText) a.findViewById(R.id.descriptionvalue)).setText(text);
		a.findViewById(R.id.title_right_bar).performClick();
		return a;
	}

	private static void returns(PersonalEditDescriptionActivity a, String text) throws Exception {
		TestBackend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(text, shadowOf(a).getResultIntent().getStringExtra("editValue"));
	}

	@Test
	public void editATripsDescription() throws Exception {
		Photos.Trip t = trip(login("ann"));
		// The typed text has a leading and a trailing space, and both the result and the stored
		// description are expected without them: "  Three days by the sea " comes back as "Three
		// days by the sea".
		returns(edit(true, t.id, "", "  Three days by the sea "), "Three days by the sea");
		assertEquals("Three days by the sea", t.description);
	}

	@Test
	public void editAPhotosDescription() throws Exception {
		Photos.Photo p = trip(login("bob"), "Old pier").photos.get(0);
		returns(edit(false, p.id, "Old pier", "The old pier at dusk"), "The old pier at dusk");
		assertEquals("The old pier at dusk", p.description);
	}

	@Test
	public void anEmptyTextIsRefused() {
		Photos.Photo p = trip(login("cid"), "Old pier").photos.get(0);
		// Hits on the description path are counted before the edit, so an unchanged count
		// afterwards shows that no request went out.
		int before = backend().hits("/api/v1/photo/description");
		PersonalEditDescriptionActivity a = edit(false, p.id, "Old pier", "   ");
		assertFalse(a.isFinishing());
		assertEquals(before, backend().hits("/api/v1/photo/description"));
		assertEquals("Old pier", p.description);
	}
}
