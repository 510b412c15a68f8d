/*
 * Removes one chat contact through chat/remove_contact, with task code 272, and parses the reply
 * into a CommonResult stored in result. exeBackground sends synchronously and returns true only on
 * a negative error code followed by a successful fromJson. Otherwise it returns false and calls
 * noticeTaskAbort, except when the send was cancelled or no Context exists.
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
 * 删除留言板聊天记录
 */
public class DeleteChatRequest extends BaseTask {

	public DeleteChatRequest(Context context, boolean showLoadingDialog,Map<String, String> param) {
		super(context, 272, showLoadingDialog, param,
					context.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean ret = false;
		Context context = ctx.get();
		if (null == context) {
		} else {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// A code of zero or above ends the request without parsing, and only a non-cancel code
			// triggers noticeTaskAbort.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
				} else {
					sender.destroy();
					noticeTaskAbort();
				}
			} else {
				CommonResult rter = new CommonResult();
				boolean success = false;
				try {
					success = rter.fromJson(response.getBody());
				} catch (JSONException e) {
					// an unparsable body leaves success false
				}
				// result holds the CommonResult even when parsing failed.
				result = rter;
				sender.destroy();
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

	
	
	private PostRequest createRequest() {
		String url = hostValue_Sec + "chat/remove_contact";
		String token = param.get("token");
		// The caller's key to_user_id is sent under the name uid, so callers must fill to_user_id.
		String to_user_id = param.get("to_user_id");

		PostRequest pRerequest = new PostRequest(272, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("uid", to_user_id);

		return pRerequest;
	}
}
