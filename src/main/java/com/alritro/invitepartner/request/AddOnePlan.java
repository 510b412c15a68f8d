/*
 * Background task that posts a new plan (token, start, end, at) to "meet/add" with request id 1027
 * and parses the reply into YesForAdd. exeBackground builds the request, sends it synchronously
 * and destroys the sender on every path after the send. A cancelled send just returns false. Other
 * network errors call noticeTaskAbort(). A failed parse aborts with
 * ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOnePlan extends BaseTask {
	
	public AddOnePlan(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 1027, canCancel, param, context.getResources().getString(R.string.loading_sent_ing));
	}
	
	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		// Without a context nothing is sent and false is returned.
		if(context != null){
			PostRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			// A non-negative error code is treated as a failed send; only a negative code
			// continues to parsing.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			YesForAdd yesForAdd = new YesForAdd();
			boolean success = false;
			try {
				success = yesForAdd.fromJson(response.getBody());
			} catch (JSONException e) {
			}
			// result is stored before the success check, so a partly parsed object is still
			// available when the task aborts.
			result = yesForAdd;
			requestSender.destroy();
			if (!success) {
				noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				return false;
			}
			exebackground = true;
		}
		return exebackground;
	}
	private PostRequest createRequest(){
		String url = hostValue_Sec + "meet/add";
		String token = param.get("token");
		String start = param.get("start");
		String end = param.get("end");
		String at = param.get("at");
		PostRequest pRerequest = new PostRequest(1027, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("start", start);
		pRerequest.setParams("end", end);
		pRerequest.setParams("at", at);
		return pRerequest;
	}
	
	public class YesForAdd extends CommonResult{
		public String id;
		@Override
		public boolean fromJson(String response) throws JSONException {
			boolean parseResponse = false;
			// The base parse must succeed first. Then the "data" object must exist. id becomes ""
			// if that object lacks it.
			if(!super.fromJson(response))return parseResponse;
			JSONObject result = new JSONObject(response).optJSONObject("data");
			if(result!=null){
				id = result.optString("id");
				parseResponse = true;
			}
			return parseResponse;
		}
	}
}
