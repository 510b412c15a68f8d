/*
 * Holds one entry of the main list feed and fills it from a JSON object. fromJson copies the text
 * fields, builds a static map image address from the location, and keeps up to four photo URLs.
 */
package com.alritro.invitepartner.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSearch {
	// 列表大接口数据
	public String uid;
	public String location_name;
	public String last_update;
	public String sub_id ;
	public String type;
	public String nickname;		// 发起者昵称
	public String sticker_body;	// 邀约主题
	public String avatar_mid;		// 发起者头像
	public String start_location;	// 当前位置
	public String sticker_starttime;// 活动开始时间戳
	public String title;		// 活动标题
	public String source;
	public String c_count;		// 评论个数
	public String mapImage;		// 静态图片
	public String duration;
	public String sticker_id;
	
	public String url1;			// 消息图片详情
	public String url2;
	public String url3;
	public String url4;
	public String user_sex;

	/**
	 * Several keys differ from the field names: loc_name, screen_name, avatar, start_time,
	 * location, comments_count and body fill location_name, nickname, avatar_mid,
	 * sticker_starttime, start_location, c_count and sticker_body.
	 */
	public boolean fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return false;

		//optString获取返回json对象中的值，没有这个字段，则返回一个空
		//optInt", "optBoolean", "optDouble", "optJSONObject", "optLong", "optJSONArray"类似
		location_name = jsonObject.optString("loc_name");
		last_update = jsonObject.optString("last_update");		
		uid = jsonObject.optString("uid");
		sub_id = jsonObject.optString("sub_id");
		type = jsonObject.optString("type");
		nickname = jsonObject.optString("screen_name");	
		avatar_mid = jsonObject.optString("avatar");		
		sticker_starttime = jsonObject.optString("start_time");	
		start_location = jsonObject.optString("location");
		title = jsonObject.optString("title");		
		source = jsonObject.optString("source");	
		c_count = jsonObject.optString("comments_count");		
		sticker_body = jsonObject.optString("body");
		duration = jsonObject.optString("duration");
		sticker_id = jsonObject.optString("sticker_id");
		try
		{
			// start_location is URL-encoded as UTF-8 before it goes into the path. optString gives
			// an empty string for a missing key, so encode never receives null. Every Java
			// platform must support UTF-8, so the catch is not expected to run.
			mapImage = "http://dev.app.example/map/map_icon_for/"+ URLEncoder.encode(start_location, "UTF-8") +"?size=320x250";
		}
		catch (UnsupportedEncodingException e)
		{
		}

		JSONArray array = jsonObject.optJSONArray("photos");
		// 图片列表
		if(array != null && array.length() != 0)
		{
			// Photos at indexes 0 to 3 fill url1 to url4 in order. Further photos are ignored, and
			// the fields for absent photos stay null.
			for(int i=0; i<array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				if(obj != null && i == 0)
					url1 = obj.optString("url");
				else if(obj != null && i == 1)
					url2 = obj.optString("url");
				else if(obj != null && i == 2)
					url3 = obj.optString("url");
				else if(obj != null && i == 3)
					url4 = obj.optString("url");
			}
		}
		
		
		
		return true;
	}

}
