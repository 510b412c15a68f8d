/*
 * Parses one member's profile from a reply. fromJson(String) checks the base result, takes the
 * "data" object and passes it to fromJson(JSONObject), which copies ten string fields; mType comes
 * from "media_type".
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于存储个人主页成员信息
 */
public class PersonalSpaceUser extends CommonResult {
	public String real_avatar;

	public String bg_image;
	public String mType;
	public String uid;
	public String screen_name;
	public String avatar_mid;
	public String avatar_big;
	public String sex;
	public String remark;
	public String unread_messages;

	public PersonalSpaceUser() {

	}

	/**
	 * Null returns false and leaves every field as it was; absent keys become empty strings.
	 */
	public boolean fromJson(JSONObject json) {
		if (json == null) {
			return false;
		}

		this.mType = json.optString("media_type");
		this.uid = json.optString("uid");
		this.screen_name = json.optString("screen_name");
		this.avatar_mid = json.optString("avatar_mid");
		this.avatar_big = json.optString("avatar_big");
		this.sex = json.optString("sex");
		this.remark = json.optString("remark");
		this.unread_messages = json.optString("unread_messages");
		this.real_avatar = json.optString("real_avatar");
		this.bg_image = json.optString("bg_image");
		return true;
	}

	@Override
	public boolean fromJson(String jsonResultStr) throws JSONException {
		if (super.fromJson(jsonResultStr)) {
			JSONObject json = new JSONObject(jsonResultStr);
			// A reply without a "data" object returns false even after the base check passes, and
			// the fields keep their prior values.
			json = json.optJSONObject("data");
			if (json != null) {
				fromJson(json);
				return true;
			}
		}

		return false;
	}

	

}
