/*
 * Reads unreadMsg and token from the "data" object of a login response once the base class accepts
 * it. The string overload returns true only when that object is present; missing keys become empty
 * strings.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ULogin extends CommonResult{
	
	public String unreadMsg;
	public String token;
	
	public ULogin(){}
	
	public boolean fromJson(JSONObject jsonObj){
		boolean flag = true;
		if(jsonObj==null){
			flag = false;
		}else{
			unreadMsg = jsonObj.optString("unreadMsg");
			token = jsonObj.optString("token");
		}
		return flag;		
	}
	
	@Override
	public boolean fromJson(String jsonStr) throws JSONException{
		boolean flag = false;
		if(super.fromJson(jsonStr)){
			JSONObject json = new JSONObject(jsonStr);
			JSONObject dataObj = json.optJSONObject("data");
			if(dataObj!=null){
				fromJson(dataObj);
				flag = true;
			}
		}
		return flag;
		
	}
	

}
