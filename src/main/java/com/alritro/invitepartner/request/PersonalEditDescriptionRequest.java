/*
 * Posts a new description for a trip and parses the reply into a CommonResult. createRequest fills
 * a POST with token, description and tid under id 2320, the same id given to the base task.
 * exeBackground sends it synchronously and destroys the sender in each branch that got a response.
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

/**
 * @description 编辑行程描述
 */
public class PersonalEditDescriptionRequest extends BaseTask {

	public PersonalEditDescriptionRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2320, showLoading, param, c.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// The cancel code ends quietly, any other non-negative code calls noticeTaskAbort, and
			// only a negative code reaches parsing.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				CommonResult commonResult = new CommonResult();
				boolean success = false;
				try {
					success = commonResult.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				// The parsed object is stored whatever fromJson returned; taskSuccess becomes true
				// only when it reported success.
				result = commonResult;
				sender.destroy();
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					taskSuccess = true;
				}
			}
		}
		return taskSuccess;
	}

	/**
	 * Each map key matches the posted name; get returns null for an absent key, and that null is
	 * passed on to setParams as is.
	 */
	private PostRequest createRequest() {
		String url = hostValue_Sec + "trip/description";
		String token = param.get("token");
		String tid = param.get("tid");
		String description = param.get("description");
		PostRequest pRerequest = new PostRequest(2320, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("description", description);
		pRerequest.setParams("tid", tid);
		return pRerequest;
	}
}
