/*
 * Creates a new posting with a form POST to sticker/create and parses the reply into a NewSticky
 * placed in the inherited result field. createRequest copies the token and posting fields from the
 * caller's map under the server's key names. exeBackground then sends the request synchronously,
 * frees the sender and reports success only when the body parses. The same id 7 goes to both
 * BaseTask and the PostRequest.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.NewSticky;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 新建一个计划
 */
public class NewStickyRequest extends BaseTask {

	public NewStickyRequest(Context ctx, boolean showLoadingDialog, Map<String, String> param) {
		super(ctx, 7, showLoadingDialog, param, ctx.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;

		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);

			// Cancellation is tested first so it escapes the abort in the next branch; both
			// branches free the sender and leave success false.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				NewSticky newSticky = new NewSticky();

				boolean res = false;
				try {
					res = newSticky.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				result = newSticky;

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

		String url = hostValue_Sec + "sticker/create";
		
		String token = param.get("token");
		String location = param.get("location");
		String start_location = param.get("startlocation");
		String body = param.get("body");
		String start_time = param.get("starttime");
		String duration = param.get("duration");
		String cost = param.get("cost");
		String qq = param.get("qq");
		String tel = param.get("tel");

		PostRequest request = new PostRequest(7, url);

		request.setParams("token", token);
		// The map key location is sent as locations, startlocation as start_location and starttime
		// as start_time. Unlike the edit request, no sid is sent.
		request.setParams("locations", location);
		request.setParams("start_location", start_location);
		request.setParams("body", body);
		request.setParams("start_time", start_time);
		request.setParams("duration", duration);
		request.setParams("cost", cost);
		request.setParams("qq", qq);
		request.setParams("tel", tel);

		return request;
	}

}
