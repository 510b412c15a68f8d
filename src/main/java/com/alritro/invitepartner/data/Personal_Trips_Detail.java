/*
 * Parses one trip's detail. After the base check, it copies six top-level strings and turns each
 * element of "photos" into a Personal_Trips_Detail_Data, which in turn parses that photo's
 * comments.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips_Detail extends  CommonResult{
public List<Personal_Trips_Detail_Data> albumList;
	
	 public String duration,title,description,notify_policy,notify_sign,start_time;
	
	public boolean fromJson(String jsonResultStr) throws JSONException {
		// Created before the base check, so callers get an empty list on a false return or when
		// "photos" is missing or empty.
		albumList = new ArrayList<Personal_Trips_Detail_Data>();
		if (super.fromJson(jsonResultStr)) {
			
				// Unlike Personal_Trips, this method has no '{' check; a reply that is not a JSON
				// object makes this constructor throw JSONException.
				JSONObject mJson = new JSONObject(jsonResultStr);
				
				duration = mJson.optString("duration");
				title = mJson.optString("title");
				description = mJson.optString("description");
				start_time = mJson.optString("start_time");
				notify_policy = mJson.optString("notify_policy");
				notify_sign = mJson.optString("notify_sign");
				JSONArray sourceInfos = mJson.optJSONArray("photos");
				if (sourceInfos == null || sourceInfos.length() == 0) {
					
					return true;
					
				}
				                      
				for (int i = 0; i < sourceInfos.length(); i++) {
					
					JSONObject oneInfo = sourceInfos.getJSONObject(i);
					Personal_Trips_Detail_Data temp = new Personal_Trips_Detail_Data();
					temp.fromJson(oneInfo);
					albumList.add(temp);
					
				}
				
				
				return true;
			}
		return false;
	}
}
