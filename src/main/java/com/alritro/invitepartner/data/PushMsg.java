/*
 * Reads a push message's unread count, last message time, title and text from a JSON string, and
 * returns false for empty or malformed input before any field changes.
 */
package com.alritro.invitepartner.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
	
	public int unreadCount;
	public long lastMsgTime;
	public String title;
	public String msg;
	
	public PushMsg(){
		
	}
	
	public boolean fromJson(String jsonStr){
		if (TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			unreadCount = json.optInt("unread_count");
			lastMsgTime = json.optLong("last_msg_time");
			title = json.optString("title");
			msg = json.optString("msg");
		} catch (JSONException e) {
			return false;
		}
		
		return true;
	}

}
