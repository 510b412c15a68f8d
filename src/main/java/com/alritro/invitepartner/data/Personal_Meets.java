package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Meets extends CommonResult{
	/**
	 * 此类用于存储用户想去的地方 (user/meets)
	 */
	public List<Personal_Meets_Data> albumList;

	/**
	 * The list is reset first and is read from the top-level "meets" key, as Personal_Trips reads
	 * "trips".
	 */
	public boolean fromJson(String jsonResultStr) throws JSONException {
		albumList = new ArrayList<Personal_Meets_Data>();
		if (!super.fromJson(jsonResultStr)) {
			return false;
		}
		if (!jsonResultStr.trim().startsWith("{")) {
			return true;
		}
		JSONArray sourceInfos = new JSONObject(jsonResultStr).optJSONArray("meets");
		if (sourceInfos == null) {
			return true;
		}
		for (int i = 0; i < sourceInfos.length(); i++) {
			Personal_Meets_Data temp = new Personal_Meets_Data();
			temp.fromJson(sourceInfos.getJSONObject(i));
			albumList.add(temp);
		}
		return true;
	}
}
