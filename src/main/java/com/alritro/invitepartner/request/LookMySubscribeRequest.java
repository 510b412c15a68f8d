/*
 * Loads the user's subscriptions with a GET to the subscribe endpoint carrying only the token, and
 * parses the reply into a MySubscribeList kept in the inherited result field. The error-code
 * branches match the other GET tasks: cancellation only releases the sender, other non-negative
 * codes abort, and a negative code leads to parsing.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.MySubscribeList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 
 * 查看订阅
 */
public class LookMySubscribeRequest extends BaseTask {

	public LookMySubscribeRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 293, showLoadingDialog, param, ctx.getResources()
				.getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success=false;
		Context context = ctx.get();
		if (context!= null) {
			GetRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(context);
			BaseResponse response = sender.send(request);

			if (response.getErrorCode() >= 0
					&& response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				MySubscribeList mySubscribeList=new MySubscribeList();
				
				boolean res = false;
				try {
					res = mySubscribeList.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				// result is assigned before the parse outcome is checked, so it is set even when
				// the task then aborts.
				result = mySubscribeList;
				
				sender.destroy();
				if (!res) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					success=true;
				}
			}
		}
		return success;
	}

	private GetRequest createRequest() {

		String url = hostValue_Sec + "subscribe";

		String token = param.get("token");
		
		// There is no emptiness check on token, so a null token is appended as the text null.
		url += "?token=" + token;

		return new GetRequest(293, url.trim());
	}

}
