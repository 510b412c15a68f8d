/*
 * Holds one map search result and computes curNY, the year-and-month label that AllMapSearchList
 * groups by.
 */
package com.alritro.invitepartner.data;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

//每一条 地图搜索结果的实体类
public class AllMapSearch {

	public String title ;
	public String id ;
	public String uid ;
	public String start_time ;
	public String screen_name;	
	public String type ;
	public String avatar ;
	public String curNY;
	public int typeItem;
	
	
	public boolean fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return false;
		title = jsonObject.optString("title");
		id = jsonObject.optString("id");
		uid = jsonObject.optString("uid");
		start_time = jsonObject.optString("start_time");
		screen_name = jsonObject.optString("screen_name");
		type = jsonObject.optString("type");
		avatar = jsonObject.optString("avatar");
		
		Calendar cal = Calendar.getInstance();
		// start_time is read as Unix seconds. A missing or non-numeric value makes parseLong throw
		// NumberFormatException out of fromJson.
		cal.setTimeInMillis(Long.parseLong(start_time) * 1000L);
		// Calendar months count from 0, hence the +1, so a March start gives the year followed by
		// 年3月.
		curNY = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) +"月";
		return true;
	}

}
