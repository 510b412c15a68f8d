/*
 * Exercises BitmapHelper on real JPEG files written into a per-test temporary folder. It covers
 * loading a picture scaled into a box, reading the EXIF orientation and turning the picture
 * upright, and resolving a picked media uri to a path when the media store has no row for it.
 */
package com.alritro.invitepartner.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.alritro.invitepartner.activity.PhotoShowMainActivityTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes a blank width-by-height picture with BitmapHelper.saveImage and fails the test at
	 * once if the save reports false, so every test starts from a file BitmapHelper itself
	 * produced.
	 */
	private String jpeg(int width, int height) throws Exception {
		File file = dir.newFile();
		assertTrue(BitmapHelper.saveImage(file.getPath(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		return file.getPath();
	}

	@Test
	public void aPictureIsLoadedToFitTheBoxKeepingItsShape() throws Exception {
		// A 400x200 picture in a 100x100 box is scaled by the smaller factor, 100/400 = 0.25,
		// which gives 100x50.
		Bitmap bitmap = BitmapHelper.loadFromFile(jpeg(400, 200), 100, 100);
		assertEquals(100, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
	}

	@Test
	public void aPictureTakenSidewaysIsTurnedUpright() throws Exception {
		String path = jpeg(40, 20);
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		int degree = BitmapHelper.getImgDefaultRotato(path);
		assertEquals(90, degree);
		Bitmap source = BitmapHelper.loadFromFile(path, 0, 0);
		Bitmap upright = BitmapHelper.rotate(source, degree);
		// A 90 degree turn swaps the sides, so the 40x20 source comes back as 20x40, and the
		// source bitmap is left unrecycled.
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
		assertFalse(source.isRecycled());
	}

	/** A picked picture whose media store row is gone gives the path of its uri. */
	@Test
	public void aPickedPictureWithoutAMediaRowGivesItsUriPath() {
		Robolectric.buildContentProvider(PhotoShowMainActivityTest.MediaProvider.class).create("media");
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
		assertEquals("/external/images/media/7", BitmapHelper.getAbsoluteImagePath(RuntimeEnvironment.getApplication(), picked));
	}
}
