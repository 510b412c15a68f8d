/*
 * Runs a repeating wake-up alarm that sends the ping action back to this same service, and on each
 * such delivery starts a new IMPingThread. onCreate registers the alarm, and onDestroy cancels it
 * and interrupts the thread held in pingThread, which keeps only the most recently started one.
 */
package com.alritro.invitepartner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CoreService extends Service {
	private IMPingThread pingThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), CoreService.class.getName());
		intent.setAction("com.alritro.invitepartner.ping");

		// Request code 0 and flags 0; onDestroy builds an intent with the same component and
		// action, so the PendingIntent it gets matches this one and AlarmManager.cancel removes
		// the alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 20 * 60 * 1000, pi); // 60秒后开始，20分钟执行一次

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			if ("com.alritro.invitepartner.ping".equals(intent.getAction())) {
				pingThread = new IMPingThread(this);
				pingThread.start();
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public void onDestroy() {
		try {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), CoreService.class.getName());
			intent.setAction("com.alritro.invitepartner.ping");

			PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

			alarmManager.cancel(pi);
			if (pingThread != null) {
				pingThread.interrupt();
			}
			pingThread = null;
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
