package com.alritro.invitepartner.data;

import com.alritro.invitepartner.utils.db.ChatC;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 聊天联系人列表 (chat/contacts)
public class ChatContactsList extends CommonResult
{
	public List<ChatC> albumList;

	/**
	 * Each contact is parsed by ChatC ("uid", "nick_name", "avatar_mid", "message", "sent",
	 * "unread"). userId (the owner of the local row) is left for the caller.
	 */
	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<ChatC>();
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
			ChatC c = new ChatC();
			c.fromJson(jsonArray.getJSONObject(i));
			albumList.add(c);
		}
		return isSuccess;
	}
}
