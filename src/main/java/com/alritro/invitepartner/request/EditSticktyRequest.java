/*
 * Sends an edit of an existing posting as a form POST to the sticker/edit endpoint and parses the
 * reply into a CommonResult. The caller's param map supplies the id, token and posting fields, and
 * createRequest renames them to the server's keys. exeBackground sends the request synchronously,
 * sorts the response by its error code and stores the parsed object in the inherited result field.
 * BaseTask holds the context reference, the loading message and the abort notices.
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
 * 
 * 修改邀约
 */
public class EditSticktyRequest extends BaseTask {

	public EditSticktyRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 25, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(context);
			BaseResponse response = sender.send(request);

			// A non-negative code equal to ERR_NET_CANCEL only releases the sender, with no abort
			// notice. Any other non-negative code aborts. Only a negative code is treated as a
			// received body to parse.
			if (response.getErrorCode() >= 0
					&& response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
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

		String url = hostValue_Sec + "sticker/edit";

		String sid = param.get("id");
		String token = param.get("token");
		String location = param.get("location");
		String start_location = param.get("startlocation");
		String body = param.get("body");
		String start_time = param.get("starttime");
		String duration = param.get("duration");
		String cost = param.get("cost");
		String qq = param.get("qq");
		String tel = param.get("tel");

		PostRequest request = new PostRequest(25, url);

		request.setParams("sid", sid);
		request.setParams("token", token);
		request.setParams("start_time", start_time);
		// The map key location is sent as locations, and startlocation and starttime gain
		// underscores, so callers must fill the map under the left-hand names.
		request.setParams("locations", location);
		request.setParams("start_location", start_location);
		request.setParams("body", body);
		request.setParams("duration", duration);
		request.setParams("cost", cost);
		request.setParams("qq", qq);
		request.setParams("tel", tel);

		return request;
	}

}
