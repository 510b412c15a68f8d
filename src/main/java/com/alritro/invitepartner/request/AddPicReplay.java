/*
 * Background task that posts a comment (token, pid, body and an optional to_cid) to
 * "comments/create" with request id 2326. The reply is parsed into SendReplay through fromJson_.
 * It uses the same synchronous send, destroy-on-every-path and abort handling as the sibling
 * tasks.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.SendReplay;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class AddPicReplay extends BaseTask {
	
	
	
	public AddPicReplay(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 2326, canCancel, param, context.getResources().getString(R.string.loading_sent_ing));
	}
	
	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		if(context != null){
			PostRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			SendReplay sendReplay = new SendReplay();
			boolean success = false;
			try {
				// This uses fromJson_, not fromJson, and a JSONException counts as a parse
				// failure.
				success = sendReplay.fromJson_(response.getBody());
			} catch (JSONException e) {
			}
			// Stored even when parsing failed, before the abort below.
			result = sendReplay;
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
		String url = hostValue_Sec + "comments/create";
		String token = param.get("token");
		String pid = param.get("pid");
		String to_cid = param.get("to_cid");
		String body = param.get("body");
		PostRequest pRerequest = new PostRequest(2326, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("pid", pid);
		// to_cid is left out of the request entirely when it is null or empty.
		if (!TextUtils.isEmpty(to_cid)) {
			pRerequest.setParams("to_cid", to_cid);
		}
		pRerequest.setParams("body", body);
		return pRerequest;
	}
	
	

}
