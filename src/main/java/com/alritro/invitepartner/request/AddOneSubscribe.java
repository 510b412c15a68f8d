/*
 * Background task that posts a token and location to "subscribe/add_location" with request id 294.
 * It follows the same send, destroy and abort sequence as the other tasks. Success depends only on
 * CommonResult.fromJson accepting the body, and the parsed object is stored in result whether or
 * not it succeeded.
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

public class AddOneSubscribe extends BaseTask {

	public AddOneSubscribe(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 294, canCancel, param, context.getResources().getString(R.string.loading_sent_ing));
	}
	
	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		if(context != null){
			PostRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			// Cancellation ends quietly, while any other non-negative code reports an abort.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			CommonResult commonResult = new CommonResult();
			boolean success = false;
			try {
				// A JSONException leaves success false, which leads to the status-wrong abort
				// below.
				success = commonResult.fromJson(response.getBody());
			} catch (JSONException e) {
			}
			result = commonResult;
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
		String url = hostValue_Sec + "subscribe/add_location";
		String token = param.get("token");
		String location = param.get("location");
		PostRequest pRerequest = new PostRequest(294, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("location", location);
		return pRerequest;
	}
}
