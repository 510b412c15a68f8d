/*
 * Reads cid from a response in one of two layouts: fromJson looks for cid at the top level, while
 * fromJson_ looks inside "data". Both first need the base class's fromJson to accept the string.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReplay extends CommonResult{
	
	public String cid;
	
	public boolean fromJson_ForCid(JSONObject jsonObj){
		boolean flag =true;
		if(jsonObj==null){
			flag = false;
		}else{
			cid = jsonObj.optString("cid");
		}
		return flag;
		
	}
	
	
	@Override
	public boolean fromJson(String jsonStr) throws JSONException{
		boolean flag = true;
		if(!super.fromJson(jsonStr)){
			flag = false;
		}else{
		JSONObject appObj = new JSONObject(jsonStr);
			if (!fromJson_ForCid(appObj)) {
				flag = false;
			}
		}
		
		return flag;
	}
	
	public boolean fromJson_(String jsonStr) throws JSONException{
		boolean flag = true;
		if(!super.fromJson(jsonStr)){
			 flag = false;
		}else{
			JSONObject appObj = new JSONObject(jsonStr);
			
			JSONObject uJSON = appObj.optJSONObject("data");
			// A missing or non-object "data" makes uJSON null, so this returns false and cid keeps
			// its previous value.
			flag = fromJson_ForCid(uJSON);
		}
		
		return flag;
	}
	

	
}
