package com.alritro.invitepartner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.invitepartner.activity.AllContentsActivity;
import com.alritro.invitepartner.activity.MainTabActivity;
import com.alritro.invitepartner.activity.OnlineChatActivity;
import com.alritro.invitepartner.activity.PlanSearchActivity;
import com.alritro.invitepartner.activity.SettingsActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric is the device. Starts the backend stand-in, MainTabActivity on
 * the tab given by -Dtab (0-3), then that tab's activity (Robolectric embeds no tab activity, so it
 * is started beside the host), prints the views shown and saves a picture of each screen in
 * target/. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static final Class<?>[] TABS = { AllContentsActivity.class, PlanSearchActivity.class,
			OnlineChatActivity.class, SettingsActivity.class };

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TestBackend.start();
		// The device's position, which the location stand-in reports (the plans tab asks for it).
		LocationClient.setHostLocation(new BDLocation(39.9042, 116.4074, "Beijing"));
		int tab = Integer.getInteger("tab", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		intent.putExtra("isTheTabItem", tab);
		Activity host = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		Activity screen = Robolectric.buildActivity((Class<Activity>) TABS[tab]).setup().get();
		screen.onWindowFocusChanged(true);
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		show(host, "start-host");
		show(screen, "start-tab" + tab);
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root, "");
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/" + name + ".png");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
