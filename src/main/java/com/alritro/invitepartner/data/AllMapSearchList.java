/*
 * Parses a map search response into a list divided by month. It copies the top-level latitude,
 * longitude and range_type, and turns each "list" element into an AllMapSearch. A second pass then
 * inserts header entries, so albumList mixes two item types.
 */
package com.alritro.invitepartner.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMapSearchList extends CommonResult
{
	public List<AllMapSearch> albumList;// 总的 列表
	
	public String latitude ;
	public String longitude ;
	public String range_type;
	
	
	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		albumList = new ArrayList<AllMapSearch>();
		boolean isSuccess = super.fromJson(jsonString);
		if(!isSuccess)
			return false;
		if (!jsonString.trim().startsWith("{"))
			return isSuccess;
		
		JSONObject jObject = new JSONObject(jsonString);
		latitude = jObject.optString("latitude");
		longitude = jObject.optString("longitude");
		range_type = jObject.optString("range_type");
		
		JSONArray jsonArray = jObject.optJSONArray("list");
		if(jsonArray == null || jsonArray.length() == 0)
		{
			return isSuccess;
		}
		List<AllMapSearch> theCurrent = new ArrayList<AllMapSearch>(); 
		int size = jsonArray.length();
		for(int i=0; i<size; i++)
		{
			JSONObject obj = jsonArray.getJSONObject(i);
			AllMapSearch p = new AllMapSearch();
			p.fromJson(obj);
			theCurrent.add(p);
		}
		
		// 这里就没有数据。根本不用 进行后面的操作了 
		if(theCurrent.size() == 0)
		{
			albumList = theCurrent;
			return isSuccess;
		}
		// 一切正常，就开始筛选其中的数据
		for(int j=0; j < theCurrent.size(); j++)
		{
			AllMapSearch oSpan = theCurrent.get(j);
			if(j == 0)
			{
				AllMapSearch header = new AllMapSearch();
				header.typeItem = 1;
				header.curNY = oSpan.curNY;
				albumList.add(header);
				oSpan.typeItem = 2;
				albumList.add(oSpan);
			}
			else
			{
				// 比较上一个 和当前这个
				AllMapSearch before = theCurrent.get(j-1);
				if(before.curNY.equals(oSpan.curNY))
				{
					oSpan.typeItem = 2;
					albumList.add(oSpan);
				}
				else
				{
					AllMapSearch header = new AllMapSearch();
					header.typeItem = 1;
					header.curNY = oSpan.curNY;
					albumList.add(header);
					oSpan.typeItem = 2;
					albumList.add(oSpan);
				}
			}
		}
		
		return isSuccess;
	}

}
