/*
 * Posts a token and an item id to the sticker refresh endpoint and parses the reply into a
 * CommonResult kept in result. exeBackground destroys the sender on every reply. A non-negative
 * error code other than ERR_NET_CANCEL leads to noticeTaskAbort(); a parse failure leads to
 * noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG).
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

public class RefreshDetail extends BaseTask {

	public RefreshDetail(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 1029, dialog, param, ctx.getResources()
				.getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(ctx);

			BaseResponse rspns = sender.send(request);
			if (rspns.getErrorCode() >= 0) {
				if (rspns.getErrorCode() != BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
					noticeTaskAbort();
					return false;
				} else {
					sender.destroy();
					return false; // error code 3: finish without abort notice
				}
			} else {
				CommonResult commonResult = new CommonResult();

				try {
					// A false return or a thrown JSONException both leave success false and lead
					// to the abort below.
					success = commonResult.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				result = commonResult;
				sender.destroy();
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
					return false;
				}
				return true;
			}
		} else {
			return false;
		}
	}

	private PostRequest createRequest() {
		String url = hostValue_Sec + "sticker/refresh";
		String token = param.get("token");
		String sticky_id = param.get("sid");
		// The request carries the same id, 1029, that the constructor gave the task.
		PostRequest pRerequest = new PostRequest(1029, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("sid", sticky_id);
		return pRerequest;
	}
}
