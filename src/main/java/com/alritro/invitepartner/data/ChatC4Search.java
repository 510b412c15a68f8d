/*
 * Holds one user found by chat search: uid, avatar, sex and screen_name, copied as strings. A null
 * object returns false.
 */
package com.alritro.invitepartner.data;

import org.json.JSONObject;

public class ChatC4Search
{

	public String uid ;			
	public String avatar ;
	public String sex;
	public String screen_name;
	
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject == null)
			return false;
		uid = jsonObject.optString("uid");
		avatar = jsonObject.optString("avatar");
		sex = jsonObject.optString("sex");
		screen_name = jsonObject.optString("screen_name");
		return true;
	}
}
