/*
 * Parses a response's subscribed locations. After CommonResult reports success, each element of
 * "locations" is appended to albumList as text.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubscribeList extends CommonResult
{
	public List<String> albumList;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<String>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;

		if (!jsonString.trim().startsWith("{"))
			return isSuccess;
		JSONObject jObject = new JSONObject(jsonString);
		JSONArray jsonArray = jObject.optJSONArray("locations");
		if (jsonArray == null || jsonArray.length() == 0)
			return isSuccess;
		int size = jsonArray.length();
		// toString keeps strings as they are and turns numbers or nested objects into their JSON
		// text, so non-string entries are kept rather than skipped.
		for (int i = 0; i < size; i++)
			albumList.add(jsonArray.get(i).toString());
		return isSuccess;
	}

}
