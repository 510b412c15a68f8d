/*
 * Copies id, from, to and at from one JSON object. fromJson returns false only for null, and any
 * absent key becomes an empty string.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OneMyPlan {

	public String id;
	public String from;
	public String to;
	public String at;

	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}

		this.id = json.optString("id");
		this.from = json.optString("from");
		this.to = json.optString("to");
		this.at = json.optString("at");

		return true;
	}

}
