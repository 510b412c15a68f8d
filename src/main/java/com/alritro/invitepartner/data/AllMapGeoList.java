/*
 * Parses an answer into a list of map marks. The base class judges the answer first, then each
 * object of the top-level array becomes one AllMapGeo, in order.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 地图可见范围内的地点标注 (map/marks_in_bounds)
public class AllMapGeoList extends CommonResult
{
	public List<AllMapGeo> albumList;

	/**
	 * The marks are under "list", as in the map service's other answer (AllMapSearchList).
	 */
	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<AllMapGeo>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// An answer that passes the base check but is no JSON object still succeeds, with an empty
		// list.
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;

		JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("list");
		if (jsonArray == null)
			return isSuccess;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			AllMapGeo p = new AllMapGeo();
			p.fromJson(jsonArray.getJSONObject(i));
			albumList.add(p);
		}
		return isSuccess;
	}
}
