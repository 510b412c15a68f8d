/*
 * Maps a user profile response onto string fields. The string overload first lets the base class
 * check the response, then passes its "data" object to the JSONObject overload, which copies each
 * key; keys that are absent become empty strings.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends CommonResult {
	public String uid;//uid
	public String usex;//性别
	public String avatar_mini;//中等
	public String avatar_mid;//大 (头像)
	public String nickname;//姓名
	public String remark;//签名
	public String avatar_big;//超大
	public String token;
	public String media_type;
	public String bg_image;
	public String real_avatar;

	public String unread_messages;

	public String plan_count;
	public String comments_count;
	public String posts_count;
	
	
	public Register(){
		
	}
	
	public boolean fromJson(JSONObject jsonObj){
		boolean flag =true;
		if(jsonObj==null){
			flag = false;
		}else{
			uid =jsonObj.optString("uid");
			usex = jsonObj.optString("sex");
			avatar_mid = jsonObj.optString("avatar_mid");
			// Key and field names differ here: nickname comes from screen_name, and usex comes
			// from sex.
			nickname = jsonObj.optString("screen_name");
			remark = jsonObj.optString("remark");
			avatar_big = jsonObj.optString("avatar_big");
			token = jsonObj.optString("token");
			media_type = jsonObj.optString("media_type");
			unread_messages = jsonObj.optString("unread_messages");
			bg_image = jsonObj.optString("bg_image");
			real_avatar = jsonObj.optString("real_avatar");
		}
		return flag;
		
	}
	
	@Override
	public boolean fromJson(String jsonStr) throws JSONException{
		// Returns true only when the base check passes and a "data" object is present; the
		// JSONObject overload's result is not checked, because dataObj is already known to be
		// non-null.
		boolean flag = false;
		if(super.fromJson(jsonStr)){
			JSONObject json = new JSONObject(jsonStr);
			JSONObject dataObj = json.optJSONObject("data");
			if(dataObj!=null){
				fromJson(dataObj);
				flag = true;
			}
			
		}
		return flag;
		
	}

}
