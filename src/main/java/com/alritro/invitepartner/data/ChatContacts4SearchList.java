/*
 * Turns a user search answer into ChatC4Search items, one for each object of the "data" array,
 * after the base class accepts it.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 在线搜索用户的结果 (user/search)
public class ChatContacts4SearchList extends CommonResult
{
	public List<ChatC4Search> albumList;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<ChatC4Search>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;

		JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
		if (jsonArray == null)
			return isSuccess;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			ChatC4Search c = new ChatC4Search();
			// getJSONObject throws when an element is not an object; that ends the parse and keeps
			// the items read so far.
			c.fromJson(jsonArray.getJSONObject(i));
			albumList.add(c);
		}
		return isSuccess;
	}
}
