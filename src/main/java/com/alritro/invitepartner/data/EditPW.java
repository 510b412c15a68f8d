/*
 * Reads the token from a response's "data" object after CommonResult reports success.
 */
package com.alritro.invitepartner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPW extends CommonResult
{
	public String token;// 修改成功后的令牌号

	public boolean fromJson(JSONObject jsonObject) 
	{
		if (jsonObject == null)
			return false;
		token = jsonObject.optString("token");
		return true;
	}

	@Override
	public boolean fromJson(String jsonString) throws JSONException
	{
		boolean isSuccess = super.fromJson(jsonString);
		if (!isSuccess)
			return false;
		// Text that passed CommonResult's literal shortcut, such as "[]", is not an object, so
		// this throws JSONException. A missing "data" object returns false.
		JSONObject jObject = new JSONObject(jsonString);
		JSONObject jsonObject = jObject.optJSONObject("data");
		if (jsonObject != null)
			return fromJson(jsonObject);
		else
			return false;
	}

}
