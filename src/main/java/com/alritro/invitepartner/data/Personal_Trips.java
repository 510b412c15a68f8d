/*
 * Parses a reply that lists trips. After the base check, each element of the top-level "trips"
 * array becomes a Personal_Trips_Data, in order. albumList is created before any check, so it is
 * empty, not null, on every early or false return.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips extends CommonResult{
	/**
	 * 此类用于存储行程
	 */
	public Personal_Trips(){
		
	}
	
	public List<Personal_Trips_Data> albumList;
	 
	public boolean fromJson(String jsonResultStr) throws JSONException {
		albumList = new ArrayList<Personal_Trips_Data>();
		if (super.fromJson(jsonResultStr)) {
			
			// Input that is not an object ([], null, empty) still returns true, with an empty list.
			if(jsonResultStr.trim().startsWith("{")) {
				
				JSONObject mJson = new JSONObject(jsonResultStr);
				// The array sits at the top level under "trips", not under "data".
				JSONArray sourceInfos = mJson.optJSONArray("trips");
				if (sourceInfos == null || sourceInfos.length() == 0) {
					
					return true;
					
				}
				                      
				for (int i = 0; i < sourceInfos.length(); i++) {
					
					// An element that is not an object throws JSONException out of the method;
					// items parsed before it stay in albumList.
					JSONObject oneInfo = sourceInfos.getJSONObject(i);
					Personal_Trips_Data temp = new Personal_Trips_Data();
					temp.fromJson(oneInfo);
					albumList.add(temp);
					
				}
				
				
				return true;
			}
			 
			return true;
		}
		
		return false;
	}
}
