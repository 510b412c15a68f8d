/*
 * Sets the description of one photo with a form POST to photo/description and parses the reply
 * into a CommonResult kept in the inherited result field. createRequest reads token, pid and
 * description from the caller's map and sends them under the same names. exeBackground sends the
 * request synchronously, frees the sender and sorts the outcome by error code.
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
 * @Title：编辑个人图片描述
 * @Package ：com.alritro.invitepartner.request
 */
public class PersonalAddEditDescriptionRequest extends BaseTask {

	public PersonalAddEditDescriptionRequest(Context ctx,
			boolean showLoadingDialog, Map<String, String> param) {
		super(ctx, 2323, showLoadingDialog, param,
				ctx.getResources().getString(R.string.loading_sent_ing));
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
					// A JSONException leaves res false, so an unreadable body aborts with
					// ERR_CODE_RESPONSE_STATUS_WRONG even though result is still set to the object
					// created above.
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

		String url = hostValue_Sec + "photo/description";

		String token = param.get("token");
		String pid = param.get("pid");
		String description = param.get("description");

		// 2323 matches the id given to BaseTask in the constructor.
		PostRequest request = new PostRequest(
				2323, url);

		request.setParams("token", token);
		request.setParams("description", description);
		request.setParams("pid", pid);

		return request;
	}

}
