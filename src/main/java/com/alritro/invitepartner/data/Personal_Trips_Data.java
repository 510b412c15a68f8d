/*
 * Copies one trip from a JSON object into ten scalar strings, and copies the "url" of up to four
 * photos into ava1 to ava4. Personal_Trips calls it once for each element of its "trips" array.
 */
package com.alritro.invitepartner.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Trips_Data {
	/**
	 * 此类用于存储单条行程信息
	 * {"id": 1, "last_update": "2013-11-23  10:10:10", "duration": 4, "title": "-$uoyonghu$-", "description": "说点什么吧"}
	 */
	public String id, duration, 
		title,description,create_time,start_time,user_id,last_update,ava1,ava2,ava3,ava4,notify_policy,notify_sign;
	public Personal_Trips_Data(){
		
	}
	
	public boolean fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return false;
		}
		this.id = json.optString("id");
		this.duration = json.optString("duration");
		this.title = json.optString("title");
		this.description = json.optString("description");
		this.create_time = json.optString("create_time");
		this.start_time = json.optString("start_time");
		this.user_id = json.optString("user_id");
		this.last_update = json.optString("last_update");
		this.notify_policy = json.optString("notify_policy");
		this.notify_sign = json.optString("notify_sign");
		
		// 只取前四张图片的地址
		JSONArray photos = json.optJSONArray("photos");
		// Slots fill by index. With two photos, only ava1 and ava2 are set, and ava3 and ava4 keep
		// their previous values (null on a new instance). With six photos, indexes 4 and 5 are
		// read but do not match any branch.
		if (photos != null && photos.length() != 0){
			
			for (int i = 0; i < photos.length(); i++) {
				
				JSONObject tempJson = photos.getJSONObject(i);
				
				if(i == 0){
					ava1 = tempJson.optString("url");
				}else if(i == 1){
					ava2 = tempJson.optString("url");
				}else if(i == 2){
					ava3 = tempJson.optString("url");
				}else if(i == 3){
					ava4 = tempJson.optString("url");
				}
			}
		}
		return true;
	}
}
