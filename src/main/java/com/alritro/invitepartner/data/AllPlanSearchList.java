/*
 * Parses a plan search response into OneItemSplan rows of uid, avatar, start and end. CommonResult
 * decides success first. Each "data" element then yields one row, and absent keys become empty
 * strings.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPlanSearchList extends CommonResult
{
	public List<OneItemSplan> onItem_;

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		// Set before the success check, so a failed or non-object response still leaves an empty
		// list rather than null.
		onItem_ = new ArrayList<OneItemSplan>();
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
			OneItemSplan p = new OneItemSplan();
			p.uid = obj.optString("uid");
			p.avatar = obj.optString("avatar");
			p.start = obj.optString("start");
			p.end = obj.optString("end");
			// Rows keep the order of the data array.
			onItem_.add(p);
		}
		
		return isSuccess;
	}

	//下面是单个的list
	public class OneItemSplan
	{
		public String uid;
		public String avatar;
		public String start;
		public String end;
	}
}
