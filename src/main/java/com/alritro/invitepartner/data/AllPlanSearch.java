/*
 * Holds one plan search result: a location and the people attached to it, each parsed into a
 * ForPeople with uid and avatar.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPlanSearch {
	public List<ForPeople> pList;
	public String location;
	
	
	public boolean fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return false;
		// Recreated on each call, so a missing or empty "people" array leaves it empty.
		pList = new ArrayList<ForPeople>();
		location = jsonObject.optString("location");
		JSONArray people = jsonObject.optJSONArray("people");
		if(people != null && people.length() != 0)
		{
			int size = people.length();
			for(int i=0; i<size; i++)
			{
				JSONObject obj = people.getJSONObject(i);
				ForPeople p = new ForPeople();
				p.fromJsonForPeople(obj);
				pList.add(p);
			}
		}
		return true;
	}
	
	public class ForPeople
	{
		public String uid;
		public String avatar;
		
		public boolean fromJsonForPeople(JSONObject jsonObject) throws JSONException
		{
			if(jsonObject == null)
				return false;
			
			// getString throws JSONException when uid or avatar is absent, which stops
			// AllPlanSearch.fromJson partway through the list.
			uid = jsonObject.getString("uid");
			avatar = jsonObject.getString("avatar");
			
			return true;
		}
	}

}
