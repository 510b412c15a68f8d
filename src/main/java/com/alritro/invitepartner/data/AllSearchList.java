/*
 * Turns a home or search answer into AllSearch items, one for each object of the "data" array,
 * after the base class has accepted the answer.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页和搜索的邀约列表 (stickies/home, match)
public class AllSearchList extends CommonResult
{
	public List<AllSearch> albumList;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		// Reset before the base check, so a failure leaves an empty list.
		albumList = new ArrayList<AllSearch>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// An answer that passes the base check but is not a JSON object, such as an array,
		// succeeds with no items.
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;

		JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
		if (jsonArray == null)
			return isSuccess;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			AllSearch p = new AllSearch();
			p.fromJson(jsonArray.getJSONObject(i));
			albumList.add(p);
		}
		return isSuccess;
	}
}
