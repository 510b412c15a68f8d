/*
 * Drives ImageFetcher against the local TestBackend. A picture is fetched once, decoded at a
 * reduced size for the requested box, shown in the ImageView and then served from the memory
 * cache. A URL the backend does not have leaves the view on its loading drawable. Each test
 * instance starts the backend and builds its own activity, fetcher and cache.
 */
package com.alritro.invitepartner.img.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import backend.Backend;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	private final Backend backend = TestBackend.start();
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	private final ImageFetcher fetcher = new ImageFetcher(activity);

	{
		fetcher.addImageCache(activity.getSupportFragmentManager(), new ImageCache.ImageCacheParams(activity, "ImageFetcherTest"));
		// Fade-in is turned off before any load, so the first test can read the shown drawable as
		// a BitmapDrawable.
		fetcher.setImageFadeIn(false);
	}

	@Test
	public void loadsAtTheRequestedSizeThenFromTheCache() throws Exception {
		Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String url = backend.putImage(jpeg.toByteArray());
		ImageView first = new ImageView(activity);
		fetcher.loadImage(url, first, 100, 100, 0, false);
		TestBackend.waitFor(() -> first.getDrawable() != null);
		// 400x200 for 100x100: halved once, both sides stay at least 100
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(100, shown.getHeight());

		// The second load is checked without waiting, so the cached bitmap must already be set on
		// return, and the backend must have served the path only once.
		ImageView second = new ImageView(activity);
		fetcher.loadImage(url, second, 100, 100, 0, false);
		assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, backend.hits(new URL(url).getPath()));
	}

	@Test
	public void anUnknownUrlLeavesTheLoadingImage() throws Exception {
		ImageView view = new ImageView(activity);
		boolean[] ended = new boolean[1];
		fetcher.loadImage(Backend.IMAGE_HOST + "none.jpg", view, 50, 50, 3, false, true, false, new ImageWorker.ImageWorkerCallBack() {
			public void onStartWorkCallBack() {
			}

			public void onImageLoadIngCallBack(int fileSize, int currentSize) {
			}

			public void onEndWorkCallBack() {
				ended[0] = true;
			}
		});
		TestBackend.waitFor(() -> ended[0]);
		// After the end callback, a short sleep and an idle of the main looper let any drawable
		// change posted by the worker run before the check.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.timeline_image_loading, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
