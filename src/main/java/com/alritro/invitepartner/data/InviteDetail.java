/*
 * Parses one invitation's detail response. fromJson(String) lets CommonResult decide success, then
 * hands the "data" object to fromJson(JSONObject). That overload copies the poster, post, times,
 * place, cost and contact fields.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteDetail extends CommonResult {
	public String uid;
	public String nickname;
	public String user_sex;
	public String sticky_body; // 主贴详情
	public String avatar_big;
	public String avatar_mid;
	public String avatar_mini;
	public String sticky_id;
	public String sticky_createtime;
	public String status;
	public String duration; // 活动持续时间
	public String sticky_starttime;
	public String location_name;
	public String start_location;
	public String cost;
	public String tel;
	public String qq;

	/**
	 * Missing keys become empty strings. The sticker_ keys fill the sticky_ fields, and
	 * create_time fills sticky_createtime.
	 */
	public boolean fromJson(JSONObject jsonObject) {
		if (jsonObject == null)
			return false;

		uid = jsonObject.optString("uid");
		nickname = jsonObject.optString("nickname");
		user_sex = jsonObject.optString("user_sex");
		avatar_big = jsonObject.optString("avatar_big");
		avatar_mid = jsonObject.optString("avatar_mid");
		avatar_mini = jsonObject.optString("avatar_mini");
		sticky_id = jsonObject.optString("sticker_id");
		status = jsonObject.optString("status");
		sticky_createtime = jsonObject.optString("create_time");
		cost = jsonObject.optString("cost");
		duration = jsonObject.optString("duration");
		sticky_starttime = jsonObject.optString("sticker_starttime");
		location_name = jsonObject.optString("location_name");
		start_location = jsonObject.optString("start_location");
		sticky_body = jsonObject.optString("sticker_body");
		qq = jsonObject.optString("qq");
		tel = jsonObject.optString("tel");
		return true;
	}

	@Override
	public boolean fromJson(String jsonString) throws JSONException {
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// A literal-only success such as "[]" is not an object, so this line throws JSONException.
		JSONObject jObject = new JSONObject(jsonString);
		JSONObject jsonObject = jObject.optJSONObject("data");
		// A response without a "data" object returns false, even though the isSuccess field stays
		// true.
		if (jsonObject != null)
			return fromJson(jsonObject);
		else
			return false;
	}
}
