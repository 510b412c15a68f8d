/*
 * Holds one activity record copied from a JSON object into four strings. fromJson returns false
 * for null and true otherwise, and absent keys give empty strings.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Meets_Data {
	/**
	 * 此类用于存储用户相关动态信息
	 * {"id": 1, "at": "2013-11-23  10:10:10", "to": "", "from": ""}
	 */
	public String id,at, to,from;
	public Personal_Meets_Data(){
		
	}
	
	
	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}
		
		this.id = json.optString("id");
		this.at = json.optString("at");
		this.to = json.optString("to");
		this.from = json.optString("from");
		return true;
	}
}
