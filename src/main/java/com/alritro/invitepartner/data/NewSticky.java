/*
 * Turns a server reply into a sticky id. fromJson(String) first lets CommonResult vet the reply,
 * then reads "data" as text, parses that text again as an object, and copies its "sid" into
 * sticky_id.
 */
package com.alritro.invitepartner.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建s软约玩伴
 *
 */
public class NewSticky extends CommonResult {
	
	public String sticky_id;
	
	public boolean fromJson(JSONObject json) {
		if (json == null) {
			return false;
		}
		this.sticky_id     = json.optString("sid");
		 
		return true;
	}
	
	@Override
	public boolean fromJson(String jsonResultStr) throws JSONException {
		if (super.fromJson(jsonResultStr)) {
			
			JSONObject mJson = new JSONObject(jsonResultStr);
			// optString returns the text form of "data" even when it is a nested object, so the
			// next step parses it as its own object.
			String byteData = mJson.optString("data");
			
			if (mJson != null && !TextUtils.isEmpty(byteData)) {
				JSONObject json = new JSONObject(byteData);
				fromJson(json);
				return true;
			}
		}
		
		return false;
	}
	
	
	
}
