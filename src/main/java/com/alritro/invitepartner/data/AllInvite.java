/*
 * Holds one invitation entry and fills it from a JSON object. fromJson copies the poster's
 * profile, the post text, its times and its places. It then copies the first two entries of
 * "comments_list" into the lastc_ fields and their twins ending in 2, and ignores later entries.
 */
package com.alritro.invitepartner.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllInvite {

	public String uid ;
	public String nickname;		
	public String sex;
	public String sticky_body;	// 主贴详情
	public String avatar_big;
	public String avatar_mid;
	public String avatar_mini;
	public String sticky_id;
	public String sticky_createtime;
	public String status;
	public String sticky_starttime;
	public String location_name;
	public String start_location;
	public String pickCheck;
	
	public String lastc_body;
	public String lastc_from_nickname;
	public String lastc_ref_uid;
	public String lastc_ref_nickname;
	public String lastc_body2;
	public String lastc_from_nickname2;
	public String lastc_ref_uid2;
	public String lastc_ref_nickname2;
	public String cost;
	public String person_number;
	public String reason;


	/**
	 * Returns false only for a null object; a missing key becomes an empty string through
	 * optString.
	 */
	public boolean fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return false;

		uid = jsonObject.optString("uid");
		nickname = jsonObject.optString("nickname");
		// Several keys differ from the field names: user_sex fills sex, and the sticker_ keys fill
		// the sticky_ fields.
		sex = jsonObject.optString("user_sex");
		sticky_body = jsonObject.optString("sticker_body");
		avatar_big = jsonObject.optString("avatar_big");
		avatar_mid = jsonObject.optString("avatar_mid");
		avatar_mini = jsonObject.optString("avatar_mini");
		sticky_id = jsonObject.optString("sticker_id");
		sticky_createtime = jsonObject.optString("create_time");
		status = jsonObject.optString("status");
		sticky_starttime = jsonObject.optString("sticker_starttime");
		location_name = jsonObject.optString("location_name");
		start_location = jsonObject.optString("start_location");
		
		// 评论列表
		JSONArray array = jsonObject.optJSONArray("comments_list");
		if(array != null && array.length() != 0)
		{
			int len = array.length();
			for(int i=0; i<len; i++)
			{
				JSONObject obj = array.getJSONObject(i);
				// Entry 0 fills the plain lastc_ fields and entry 1 fills those ending in 2. With
				// a single comment, the second set keeps its earlier value, which is null on a new
				// object.
				if(i == 0)
				{
					lastc_body = obj.optString("lastc_body");
					lastc_from_nickname = obj.optString("lastc_from_nickname");
					lastc_ref_uid = obj.optString("lastc_ref_uid");
					lastc_ref_nickname = obj.optString("lastc_ref_nickname");
				}
				else if(i == 1)
				{
					lastc_body2 = obj.optString("lastc_body");
					lastc_from_nickname2 = obj.optString("lastc_from_nickname");
					lastc_ref_uid2 = obj.optString("lastc_ref_uid");
					lastc_ref_nickname2 = obj.optString("lastc_ref_nickname");
				}
			}
		}
		
		return true;
	}

}
