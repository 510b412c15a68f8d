/*
 * Parses a comment list: once the base class accepts the string, it reads a total count and turns
 * each element of the "data" array into a StickyItem. The list is recreated at the start of every
 * call, so it is empty when the base check fails.
 */
package com.alritro.invitepartner.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickyList extends CommonResult{
	 
	public int total;
	public List<StickyItem> stickyList;
	

	@Override
	public boolean fromJson(String jsonStr) throws JSONException {
		boolean flag = true;
		stickyList = new ArrayList<StickyItem>();
		if (!super.fromJson(jsonStr)) {
			flag = false;
		} else if (jsonStr.trim().startsWith("{")) {
			JSONObject appObj = new JSONObject(jsonStr);
			String total_ = appObj.optString("total");
			// An absent total gives 0; a non-numeric value such as "abc" makes Integer.parseInt
			// throw NumberFormatException out of the method.
			if(TextUtils.isEmpty(total_)){
				total=0;
			}else{
				 total = Integer.parseInt(appObj.optString("total"));	
			}			
			JSONArray albumArray = appObj.optJSONArray("data");
			if (albumArray != null && albumArray.length() != 0) {
				for (int i = 0; i < albumArray.length(); i++) {
					// getJSONObject throws JSONException if an element is not an object, which
					// stops the parse with the list only partly filled.
					JSONObject tempObj = albumArray.getJSONObject(i);
					StickyItem stick = new StickyItem();
					stick.fromJson(tempObj);
					stickyList.add(stick);
				}
			}
		}

		return flag;
	}

}
