/*
 * Copies one trip reply from a JSON object into eight strings, including screen_name, avatar_mini
 * and the at_uid and at_screen_name pair. A null input returns false, and absent keys become empty
 * strings.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips_Replay_Data {

	public String at_uid;
	public String at_screen_name;
	public String body;
	public String create_time;
	public String uid;
	public String id;
	public String screen_name;
	public String avatar_mini;

	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}

		this.id = json.optString("id");
		this.uid = json.optString("uid");
		this.screen_name = json.optString("screen_name");
		this.avatar_mini = json.optString("avatar_mini");
		this.at_uid = json.optString("at_uid");
		this.at_screen_name = json.optString("at_screen_name");
		this.create_time = json.optString("create_time");
		this.body = json.optString("body");

		return true;
	}
}
