/*
 * Base response parser that sets isSuccess and msg from the common fields. Subclasses call it
 * first and stop when it returns false.
 */
package com.alritro.invitepartner.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResult {
	// msg错误信息
	public String msg;
	// 是否成功
	public boolean isSuccess = false;

	public boolean fromJson(String jsonString) throws JSONException {
		if (jsonString == null)
		{
			isSuccess = false;
			return false;
		}
			
		// 时常会出现[]这样的数组  就不做解析 
		if(jsonString.equals("[]") || jsonString.equals("null") || jsonString.equals("") || jsonString.equals("[\"ok\"]"))
		{
			isSuccess = true;
			return true;
		}
		
		// Reached for any text that is not one of the exact literals, so " []" with a space fails
		// here as a non-object.
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			// error 字段不存在或 等于0 都为成功
			isSuccess = TextUtils.isEmpty(jsonObject.optString("error")) || "0".equals(jsonObject.optString("error"));
			msg = jsonObject.optString("msg");
			// Falls back to "message" when "msg" is empty; an "error" of "1" makes the result
			// false.
			msg = TextUtils.isEmpty(msg) ? jsonObject.optString("message") : msg;
		}
		catch(Exception e)
		{
			isSuccess = false;
			return false;
		}
		return isSuccess;
	}

}
