/*
 * Reads comet_id from the "data" object of a response that the base class accepts. The string
 * overload returns true only when that object exists, and an absent comet_id becomes an empty
 * string.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChat  extends CommonResult {
	
	public String comet_id;
	
	public SendChat(){
		
	}
	
	public boolean fromJson(JSONObject jsonObj){
		boolean flag =true;
		if(jsonObj==null){
			flag = false;
		}else{
			comet_id = jsonObj.optString("comet_id");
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
