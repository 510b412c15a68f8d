/*
 * Parses chat messages into chatList from two JSON shapes. fromJson(String) reads a full
 * response's "data" array after CommonResult reports success. fromJson(JSONObject) reads a "list"
 * node, uses the key "sent" instead of "sent_time", and skips avatars.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomList extends CommonResult
{
	public List<ChatItem> chatList;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// Created only after success, so a failed parse leaves chatList as it was, which is null
		// on a new object.
		chatList = new ArrayList<ChatItem>();
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		if (jsonArray == null || jsonArray.length() == 0)
			return isSuccess;
		int size = jsonArray.length();
		// 倒序加入
		for (int i = size - 1; i >= 0; i--)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			ChatItem ip = new ChatItem();
			ip.id = obj.optString("id");
			ip.sent = obj.optString("sent_time");
			ip.from = obj.optString("from");
			ip.message = obj.optString("message");
			ip.avatar = obj.optString("avatar");
			chatList.add(ip);
		}

		return isSuccess;
	}

	public boolean fromJson(JSONObject jsonObject)
	{
		if (jsonObject == null)
			return false;

		initChatRoomList(jsonObject);
		return true;
	}

	// 单独解析 聊天列表节点的list
	private void initChatRoomList(JSONObject jsonObject)
	{
		try
		{
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			// A missing or empty "list" returns before chatList is replaced, so earlier items
			// stay. A JSONException midway is swallowed and keeps the items read so far.
			if (jsonArray == null || jsonArray.length() == 0)
				return;
			chatList = new ArrayList<ChatItem>();
			int size = jsonArray.length();
			for (int i = 0; i < size; i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj == null)
					continue;
				ChatItem ip = new ChatItem();
				ip.id = obj.optString("id");
				ip.sent = obj.optString("sent");
				ip.from = obj.optString("from");
				ip.message = obj.optString("message");
				chatList.add(ip);
			}
		}
		catch (JSONException e)
		{

		}
	}

}
