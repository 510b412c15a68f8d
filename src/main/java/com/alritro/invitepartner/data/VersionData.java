/*
 * Reads update details from the "data" object of a version response: latest version, message, the
 * link from the appurl key, and two flags taken from integer keys. Returns true only when the base
 * check passes and "data" is present.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionData extends CommonResult {
	public String info;
	public String maxVer;  
	public String url;
	public boolean hasNew;
	public boolean canIgnore;
	
	public VersionData(){
		
	}
	

	@Override
	public boolean fromJson(String jsonStr) throws JSONException{
		boolean flag = false;
		if(super.fromJson(jsonStr)){
			JSONObject json = new JSONObject(jsonStr);
			JSONObject dataObj = json.optJSONObject("data");
			if(dataObj!=null){
				maxVer = dataObj.optString("max_version");
				// Only has_new_version equal to 1 sets hasNew; 0, an absent key or any other
				// number leaves it false.
				hasNew = dataObj.optInt("has_new_version")==1;
				// canIgnore is true when must_update is 0 or absent, since optInt defaults to 0.
				canIgnore = dataObj.optInt("must_update")==0;
				this.info = dataObj.optString("info");
				this.url = dataObj.optString("appurl");
				flag = true;
			}
		}
		return flag;
		
	}


	 
}
