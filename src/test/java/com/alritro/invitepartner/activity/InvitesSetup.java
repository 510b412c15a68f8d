package com.alritro.invitepartner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import backend.Accounts;
import backend.Backend;
import backend.Invites;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.TestBackend;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Setup for the invite screens' tests: invites in the stand-in, the detail screen, waiting. */
final class InvitesSetup {

	static Backend backend() {
		return TestBackend.start();
	}

	/** An invite of the user from Chengdu to Lhasa, starting at start (seconds). */
	static Invites.Invite invite(Accounts.User u, String body, long start) {
		return backend().invites.add(u.uid, "Chengdu", "Lhasa", body, String.valueOf(start));
	}

	/** Waits until the request that shows the loading dialog has answered. */
	static void settle() throws Exception {
		TestBackend.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	/** The screen after the loads its first window focus starts (250 ms later) have answered. */
	static <T extends Activity> T focused(T a) throws Exception {
		a.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		settle();
		return a;
	}

	/** The detail screen as the lists open it, after its first loads. */
	static InviteDetailActivity detail(Invites.Invite i) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteDetailActivity.class);
		intent.putExtra("sticky_id", i.id).putExtra("contents", i.body);
		InviteDetailActivity a = focused(Robolectric.buildActivity(InviteDetailActivity.class, intent).setup().get());
		TestBackend.waitFor(() -> replies(a).getCount() == Math.min(30, i.comments.size()));
		return a;
	}

	/** The detail's reply list, without its header and footer. */
	static Adapter replies(InviteDetailActivity a) {
		ListView list = (ListView) a.findViewById(R.id.invitedetaillist);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
