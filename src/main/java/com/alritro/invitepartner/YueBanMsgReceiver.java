package com.alritro.invitepartner;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alritro.invitepartner.activity.MainTabActivity;
import com.alritro.invitepartner.activity.MessageActivity;
import com.alritro.invitepartner.config.LoginHelp;
import com.alritro.invitepartner.data.PushMsg;
import com.alritro.invitepartner.utils.ReceiverInterface4activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push receiver. A message's payload is JSON: "type" "1" is a chat message from "uid", any
 * other type a notification message; "title" and "msg" make the notification. The screen
 * registered in pushTarget while resumed handles the counts itself; otherwise they are kept here.
 */
public class YueBanMsgReceiver extends BroadcastReceiver {

	public static Activity pushTarget;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String json = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(json)) {
			return;
		}
		if (pushTarget instanceof ReceiverInterface4activity) {
			((ReceiverInterface4activity) pushTarget).receiver4RefreshView(json);
		} else {
			try {
				count(new LoginHelp(context), new JSONObject(json));
			} catch (JSONException e) {
				return;
			}
		}
		notify(context, json);
	}

	/** Counts a push that no screen took: a chat message for the chat tab, else for the messages. */
	public static void count(LoginHelp lp, JSONObject push) {
		if ("1".equals(push.optString("type"))) {
			lp.setConptCount(lp.getIcount() + 1);
			lp.setHasNewConTact(true);
			String uid = push.optString("uid");
			String ids = lp.getIDS();
			if (!TextUtils.isEmpty(uid)) {
				lp.setIDS(TextUtils.isEmpty(ids) ? uid : ids + "," + uid);
			}
		} else {
			lp.setConptMesCount(lp.getMesIcount() + 1);
		}
		lp.setHasNewCount(true);
		if (MainTabActivity.mainTabActivity != null) {
			MainTabActivity.mainTabActivity.onRefreshUnCount();
		}
	}

	private void notify(Context context, String json) {
		PushMsg msg = new PushMsg();
		if (!msg.fromJson(json)) {
			return;
		}
		Intent open = new Intent(context, MessageActivity.class);
		open.putExtra("push.msg", true);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(TextUtils.isEmpty(msg.title) ? context.getString(R.string.app_name) : msg.title)
				.setContentText(msg.msg).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, n);
	}
}
