/*
 * Parses a user's basic profile. fromJson(String) checks the base result, takes the "data" object
 * and passes it to fromJson(JSONObject), which copies twelve strings. It reads nickname from the
 * key "nickname", while PersonalSpace reads "nick_name".
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Personnal extends CommonResult{

	public String uid;
	public String nickname;
	public String email;
	public String createttime;
	public String media_type;
	public String tel;
	public String avatar_big;
	public String avatar_mid;
	public String avatar_mini;
	public String like_count;
	public String join_count;
	public String sex;
	
	public boolean fromJson(JSONObject json) {
		if (json == null) {
			return false;
		}
		this.uid = json.optString("uid");
		this.nickname = json.optString("nickname");
		this.email = json.optString("email");
		this.createttime = json.optString("createttime");
		this.media_type = json.optString("media_type");
		this.tel = json.optString("tel");
		this.avatar_big =json.optString("avatar_big");
		this.avatar_mid = json.optString("avatar_mid");
		this.avatar_mini = json.optString("avatar_mini");
		this.like_count = json.optString("like_count");
		this.join_count = json.optString("join_count");
		this.sex = json.optString("sex");
		return true;
	}

	@Override
	public boolean fromJson(String jsonResultStr) throws JSONException {
		if (super.fromJson(jsonResultStr)) {
			JSONObject json = new JSONObject(jsonResultStr);
			// A missing or non-object "data" returns false even after the base check passes, and
			// the fields then keep their prior values.
			json = json.optJSONObject("data");
			if (json != null) {
				fromJson(json);
				return true;
			}
		}
		
		return false;
	}
	
}
