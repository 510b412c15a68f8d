/*
 * Parses a list response into AllInvite objects and can drop invitations whose start day is over.
 * CommonResult decides success, and each "data" element goes through AllInvite.fromJson. The flag
 * is read only while parsing, so setFilterExpired must be called before fromJson.
 */
package com.alritro.invitepartner.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllInviteList extends CommonResult
{
	public List<AllInvite> albumList;
	
	private boolean filterExpired;

	/**
	 * Start times are Unix seconds; filtering applies only after setFilterExpired(true).
	 */
	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<AllInvite>();
		boolean isSuccess = super.fromJson(jsonString);
		if(!isSuccess)
			return false;
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;
		
		JSONObject jObject = new JSONObject(jsonString);
		JSONArray jsonArray = jObject.optJSONArray("data");
		if(jsonArray == null || jsonArray.length() == 0)
		{
			return isSuccess;
		}
		int size = jsonArray.length();
		for(int i=0; i<size; i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			AllInvite p = new AllInvite();
			p.fromJson(obj);
			// 是否过滤已过期的邀约 默认 false
			if(filterExpired)
			{
				// A start time that is not a number throws inside this try; the exception is
				// swallowed and the item is still added.
				try
				{
					// 开始时间 如果过了一天，数据就不能放进去
					long tvalue = TextUtils.isEmpty(p.sticky_starttime) ? System.currentTimeMillis() / 1000 : Long.parseLong(p.sticky_starttime);
					Date kk = new Date();
					Calendar c = Calendar.getInstance();
					kk.setTime(tvalue * 1000);
					c.setTime(kk);
					int cYear = c.get(Calendar.YEAR);
					int cMonth = c.get(Calendar.MONTH);
					int cDay = c.get(Calendar.DATE);
					// Moves the start to the last second of its calendar day in the default time
					// zone. A start at 10:00 stays listed until 23:59:59 that day and is dropped
					// from the next second on.
					c.set(cYear, cMonth, cDay , 23, 59, 59);
					long dayValue = c.getTimeInMillis() / 1000;
					// 现在时间大于开始当天的最后一秒
					long now = System.currentTimeMillis() / 1000;
					if(now > dayValue)
					{
						// 这个数据就要被过滤了
						continue;
					}
				}
				catch (Exception e)
				{
				}
			}
			albumList.add(p);
		}
		return isSuccess;
	}

	public void setFilterExpired(boolean filterExpired)
	{
		this.filterExpired = filterExpired;
	}
}
