/*
 * Holds one trip photo with its comments. fromJson copies id, url, description and comments_count,
 * then builds aList from the "comments" array with one Trips_D_Data per element.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips_Detail_Data{
	 
	public List<Trips_D_Data>aList;
	public String url,id,comments_count,description;
	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}
		id = json.optString("id");
		url = json.optString("url");
		description = json.optString("description");
		comments_count = json.optString("comments_count");
		// A new list is made on every non-null call, so aList is empty rather than null when
		// "comments" is missing, and comments from an earlier parse are dropped.
		aList = new ArrayList<Trips_D_Data>();
		JSONArray sourceInfos = json.optJSONArray("comments");
		if (sourceInfos == null || sourceInfos.length() == 0) {
			
			return true;
			
		}
		                      
		for (int i = 0; i < sourceInfos.length(); i++) {
			
			JSONObject oneInfo = sourceInfos.getJSONObject(i);
			Trips_D_Data temp = new Trips_D_Data();
			temp.fromJson(oneInfo);
			aList.add(temp);
			
		} 
		return true;
	}

	/**
	 * Non-static inner class, so each comment needs an enclosing Personal_Trips_Detail_Data;
	 * inside fromJson the implicit this supplies it.
	 */
	public class Trips_D_Data {
		public String at_uid;
		public String at_screen_name;
		public String body;
		public String create_time;
		public String uid, id;
		public String screen_name,  avatar;
		/**
		 * Copies eight strings from one comment object; null returns false, and absent keys become
		 * empty strings.
		 */
		public boolean fromJson(JSONObject json) throws JSONException {
			if (json == null) {
				return false;
			}
			this.id = json.optString("id");
			this.uid = json.optString("uid");
			this.body = json.optString("body");
			this.at_screen_name = json.optString("at_screen_name");
			this.create_time = json.optString("create_time");
			this.at_uid = json.optString("at_uid");
			this.screen_name = json.optString("screen_name");
			this.avatar = json.optString("avatar");
			return true;
		}
	}
	
}
