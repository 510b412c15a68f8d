/*
 * Reads the result of creating a trip. After the base check, it copies tid, notify_policy and
 * notify_sign straight from the reply's top level, with no "data" wrapper; on a false return these
 * fields keep their prior values.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips_Add extends CommonResult {
	/**
	 * 此类用于存储新建行程返回
	 */
	
	public String tid, notify_policy, notify_sign;
	public Personal_Trips_Add(){
		
	}

	public boolean fromJson(String jsonResultStr) throws JSONException {
		if (super.fromJson(jsonResultStr)) {
			
			JSONObject mJson = new JSONObject(jsonResultStr);
			tid = mJson.optString("tid");
			notify_policy = mJson.optString("notify_policy");
			notify_sign = mJson.optString("notify_sign");
			return true;
		} 
		return false;
	}
}
