/*
 * Adds a meet entry with a form POST to meet/add and parses the reply into a CommonResult stored
 * in the inherited result field. createRequest forwards token, start, end and at from the caller's
 * map under the same names. exeBackground sends the request synchronously, frees the sender in
 * every branch and succeeds only when the body parses.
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
 * @Title：登陆后我的资料模块
 * @Package ：com.alritro.invitepartner.request
 */
public class PersonalAddMeets extends BaseTask {

	public PersonalAddMeets(Context ctx, boolean showLoadingDialog, Map<String, String> param) {
		super(ctx, 2309, showLoadingDialog, param, ctx.getResources().getString(
				R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;

		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);

			// A cancelled send only frees the sender. Other non-negative codes also raise
			// noticeTaskAbort, and a negative code means a body to parse.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				CommonResult commonResult = new CommonResult();
				boolean res = false;
				try {
					res = commonResult.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				result = commonResult;
				sender.destroy();
				if (!res) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					success = true;
				}
			}
		}
		return success;
	}

	private PostRequest createRequest() {

		String url = hostValue_Sec + "meet/add";

		String token = param.get("token");
		String start = param.get("start");
		String end = param.get("end");
		String at = param.get("at");

		// The id 2309 is the same one passed to BaseTask.
		PostRequest request = new PostRequest(2309, url);

		request.setParams("token", token);
		request.setParams("start", start);
		request.setParams("end", end);
		request.setParams("at", at);

		return request;
	}

}
