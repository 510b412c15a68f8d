/*
 * Parses a like response: when the base check fails it records the response's "error" field,
 * otherwise it reads the "data" array.
 */
package com.alritro.invitepartner.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLike extends CommonResult{
	
	public String like_count;
	public String errorCode;
	public boolean isAdd;
	
	public boolean fromJson(JSONObject jsonObj){
		boolean flag =true;
		if(jsonObj==null){
			flag = false;
		}else{

			like_count = jsonObj.optString("like_count");
		}
		
		return flag;
		
	}
	
	
	
	@Override
	public boolean fromJson(String jsonStr) throws JSONException{
		boolean flag = true;
		if(!super.fromJson(jsonStr)){
			 flag = false;
			 // The failure path still builds a JSONObject, so a string that is not JSON throws
			 // JSONException here instead of returning false.
			 JSONObject uJSON = new JSONObject(jsonStr);
			 errorCode = uJSON.optString("error");
		}else{
			 JSONObject appObj = new JSONObject(jsonStr);
			 JSONArray fJSON  = appObj.optJSONArray("data");
			 
			 // An absent or empty array sets isAdd; otherwise like_count takes the element at
			 // index 1, so a one-element array makes get(1) throw JSONException.
			 if(appObj==null||fJSON==null||fJSON.length()==0){
				 isAdd = true;
			 }else{
				 like_count = fJSON.get(1).toString();
			 }
			
		}
		return flag;
		
		
	}
	

}
