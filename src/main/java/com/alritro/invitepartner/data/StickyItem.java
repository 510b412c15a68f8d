/*
 * Copies one comment entry from a JSONObject, taking several fields from keys with other names
 * (uid, screen_name, create_time, avatar_mini); missing keys become empty strings. A null object
 * returns false and leaves every field unchanged.
 */
package com.alritro.invitepartner.data;

import org.json.JSONObject;

public class StickyItem {
	
	public String id;//留言ID
	public String from_uid;//发表评论者UID
	public String ava_mini;//头像
	public String from_nickname;//发表评论者呢称
	public String createtime;//发表评论时间
	public String at_uid;//@回复者UID，如果为空不存在
	public String at_screen_name;//@回复者呢称，如果为空不存在
	public String body;//评论内容
	
	
	public boolean fromJson(JSONObject jsonObj) {
		boolean flag = true;
		if (jsonObj == null) {
			flag = false;
		} else {
			id = jsonObj.optString("id");
			from_uid = jsonObj.optString("uid");
			from_nickname = jsonObj.optString("screen_name");
			at_uid = jsonObj.optString("at_uid");
			at_screen_name = jsonObj.optString("at_screen_name");
			createtime = jsonObj.optString("create_time");
			body = jsonObj.optString("body");
			ava_mini = jsonObj.optString("avatar_mini");
		}
		return flag;
	}

}
