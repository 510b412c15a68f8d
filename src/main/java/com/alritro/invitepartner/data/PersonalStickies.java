/*
 * Parses a list of stickies from a reply's "data" array, making one Personal_Sticky per element in
 * array order. perStickys is created first, so it is empty rather than null whenever the method
 * returns early or returns false.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalStickies extends CommonResult{

	public List<Personal_Sticky> perStickys;
	
	/**
	 * Non-static inner class, so building one needs an enclosing PersonalStickies instance.
	 */
	public class Personal_Sticky {
		
		public String uid;
		public String nickname;
		public String avatar_mid;
		public String sticker_id;
		public String status;
		public String sticker_starttime;
		public String location_name;
		public String start_location;
		public String sticker_body;
		
	}
	
	public boolean fromJson(String jsonResultStr) throws JSONException {
		perStickys = new ArrayList<Personal_Sticky>();
		if (super.fromJson(jsonResultStr)) {
			// A reply that is not an object after trimming counts as success and yields an empty
			// list.
			if (!jsonResultStr.trim().startsWith("{")) {
				return true;
			}
			JSONObject mJson = new JSONObject(jsonResultStr);
			JSONArray ja = mJson.optJSONArray("data");
			if (ja != null && ja.length() != 0) {
				for (int i=0; i<ja.length(); i++) {
					// An element that is not an object throws JSONException out of the method,
					// leaving the items added before it in perStickys.
					JSONObject json = ja.getJSONObject(i);
					Personal_Sticky pk = new Personal_Sticky();
					pk.uid = json.optString("uid");
					pk.nickname = json.optString("nickname");
					pk.avatar_mid = json.optString("avatar_mid");
					pk.sticker_id = json.optString("sticker_id");
					pk.status = json.optString("status");
					pk.sticker_starttime = json.optString("sticker_starttime");
					pk.location_name = json.optString("location_name");
					pk.start_location = json.optString("start_location");
					pk.sticker_body = json.optString("sticker_body");
					
					perStickys.add(pk);
				}
			}
			
			return true;
		}

		return false;
	}
	
}
