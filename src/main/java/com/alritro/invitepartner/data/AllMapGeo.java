/*
 * Holds one geographic point: latitude, longitude and location text, copied as strings from a JSON
 * object. A null object returns false.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

//每一条 地理数据的实体类
public class AllMapGeo {

	public String latitude ;
	public String longitude;
	public String location;
	
	
	public boolean fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return false;
		latitude = jsonObject.optString("latitude");
		longitude = jsonObject.optString("longitude");
		location = jsonObject.optString("location");
		return true;
	}

}
