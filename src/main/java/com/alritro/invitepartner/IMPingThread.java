package com.alritro.invitepartner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.request.SendUnIMClientIDRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * CoreService's ping: reports the logged-in user as present on mobile (im/status_mobile). The
 * request task is started on the main thread, where its callbacks run.
 */
public class IMPingThread extends Thread {

	private Context context;

	public IMPingThread(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		LoginHelp lp = new LoginHelp(context);
		if (!lp.isLogin() || isInterrupted()) {
			return;
		}
		final Map<String, String> param = new HashMap<String, String>();
		param.put("uid", lp.getUserId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new SendUnIMClientIDRequest(context, false, param).exe();
			}
		});
	}
}
