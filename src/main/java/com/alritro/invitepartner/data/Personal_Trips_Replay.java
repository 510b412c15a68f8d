/*
 * Parses a trip's reply list. After the base check, imageUrl comes from the top-level "image", and
 * each "data" element becomes a Personal_Trips_Replay_Data, in order.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于存储行程回复列表
 */
public class Personal_Trips_Replay extends CommonResult{
	
	public List<Personal_Trips_Replay_Data> albumList;
	
	public String imageUrl;
	
	public Personal_Trips_Replay(){
		
	}
	
	public boolean fromJson(String jsonResultStr) throws JSONException {
		// Created first, so it is empty, not null, on a false return or when "data" is missing or
		// empty.
		albumList = new ArrayList<Personal_Trips_Replay_Data>();
		if (super.fromJson(jsonResultStr)) {
			
			// This method has no '{' check; a reply that is not a JSON object makes this
			// constructor throw JSONException.
			JSONObject mJson = new JSONObject(jsonResultStr);
			imageUrl = mJson.optString("image");
			
			JSONArray sourceInfos = mJson.optJSONArray("data");
			if (sourceInfos == null || sourceInfos.length() == 0) {
				
				return true;
				
			}
			                      
			for (int i = 0; i < sourceInfos.length(); i++) {
				
				JSONObject oneInfo = sourceInfos.getJSONObject(i);
				Personal_Trips_Replay_Data temp = new Personal_Trips_Replay_Data();
				temp.fromJson(oneInfo);
				albumList.add(temp);
				
			}
			
			
			return true;
		}
		
		return false;
	}
		
}
