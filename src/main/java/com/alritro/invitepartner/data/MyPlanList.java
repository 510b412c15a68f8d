/*
 * Turns the user's meets answer into OneMyPlan items. The base class judges the answer, then each
 * object of the top-level array becomes one plan.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的计划 (user/meets, the same answer as Personal_Meets)
public class MyPlanList extends CommonResult
{
	public List<OneMyPlan> albumList;

	/**
	 * The plans are under "meets", as Personal_Trips reads "trips".
	 */
	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<OneMyPlan>();
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// An answer that is not a JSON object, or has no such array, succeeds with the empty list
		// made before the base check.
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;

		JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("meets");
		if (jsonArray == null)
			return isSuccess;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			OneMyPlan p = new OneMyPlan();
			p.fromJson(jsonArray.getJSONObject(i));
			albumList.add(p);
		}
		return isSuccess;
	}
}
