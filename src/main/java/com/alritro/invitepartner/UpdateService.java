/*
 * Started with a "url" extra, downloads on a worker thread into the download directory. It updates
 * one notification id from progress to the final result, then stops itself. A failed download
 * returns null, which notifyDone shows as the failure text; a finished file gets a tap that opens
 * it as an APK.
 */
package com.alritro.invitepartner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.alritro.common.DiskHelper;

import com.alritro.invitepartner.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the "url" VersionCheckDialog gives into Constants.Paht.DOWNLOAD,
 * showing the progress in a notification; when done, the notification opens the file.
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart without an intent, or an intent without "url", stops this start at once.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				File file = download(url);
				notifyDone(file);
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File download(String url) {
		DiskHelper.createDirectory(Constants.Paht.DOWNLOAD);
		// The file is named by the URL's last path segment, so a newer download with the same name
		// overwrites it.
		File file = new File(Constants.Paht.DOWNLOAD, Uri.parse(url).getLastPathSegment());
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the server sends no length; percent then stays 0.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n, done = 0, shown = -1;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// The product uses long because done*100 overflows int past about 21 MB:
				// 25,000,000 bytes times 100 is 2,500,000,000, above Integer.MAX_VALUE.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// 每5%刷新一次进度
				if (percent / 5 != shown) {
					shown = percent / 5;
					notifyProgress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
			if (conn != null) conn.disconnect();
			// A partial file is removed so a failed download leaves nothing that could be opened.
			file.delete();
			return null;
		}
	}

	private void notifyProgress(int percent) {
		Notification.Builder b = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name)).setContentText(percent + "%")
				.setProgress(100, percent, false).setOngoing(true);
		// Reusing NOTIFY_ID replaces the earlier progress notification instead of adding one.
		manager().notify(NOTIFY_ID, b.build());
	}

	private void notifyDone(File file) {
		Notification.Builder b = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(getString(R.string.app_name)).setAutoCancel(true);
		if (file == null) {
			b.setContentText(getString(R.string.alert_download_fail));
		} else {
			Intent open = new Intent(Intent.ACTION_VIEW);
			open.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			b.setContentText(getString(R.string.alert_download_success)).setContentIntent(
					PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		manager().notify(NOTIFY_ID, b.build());
	}

	private NotificationManager manager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
