package com.alritro.invitepartner.utils.db;

import org.json.JSONObject;

/**
 * A chat contact: a row of chat/contacts and of the local contacts table. userId is the logged-in
 * user the row belongs to.
 */
public class ChatC {

	public String uid;
	public String nick_name;
	public String avatar_mid;
	public String message;
	public String sent;
	public String unread;
	public String userId;

	/**
	 * Missing keys become empty strings.
	 */
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject == null)
			return false;
		uid = jsonObject.optString("uid");
		nick_name = jsonObject.optString("nick_name");
		avatar_mid = jsonObject.optString("avatar_mid");
		message = jsonObject.optString("message");
		sent = jsonObject.optString("sent");
		unread = jsonObject.optString("unread");
		return true;
	}
}
