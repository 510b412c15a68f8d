/*
 * Turns the message answer into Mess items, read in order from the "data" array once the base
 * class has accepted the answer. albumList is rebuilt on each call.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 消息列表 (message)
public class AllMessList extends CommonResult
{
	public List<Mess> albumList;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<Mess>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;

		// optJSONArray gives null when "data" is missing or is not an array, and the result is
		// then an empty success.
		JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
		if (jsonArray == null)
			return isSuccess;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			Mess m = new Mess();
			m.fromJson(jsonArray.getJSONObject(i));
			albumList.add(m);
		}
		return isSuccess;
	}
}
