/*
 * Closes an item by posting its id, a token and an "over" value, with an optional reason code and
 * text, and parses the reply into a CommonResult kept in result. The loading dialog follows the
 * caller's dialog flag. exeBackground destroys the sender on each reply and reports send and parse
 * failures through noticeTaskAbort, except ERR_NET_CANCEL.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class SticktyOverRequest extends BaseTask {

	public SticktyOverRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 32, dialog, param, ctx.getResources()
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
				CommonResult rter = new CommonResult();

				try {
					// A JSONException leaves success false, giving the
					// ERR_CODE_RESPONSE_STATUS_WRONG abort.
					success = rter.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				result = rter;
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
		String url = hostValue_Sec + "sticker/close";
		// The item id is read from the key "id" here, unlike "sid" or "sticktyid" in the other
		// tasks, and is sent as "sid".
		String sticky_id = param.get("id");
		String token = param.get("token");
		String str_over = param.get("over");
		String reason_code = param.get("reasoncode");
		String reason_txt = param.get("reasontxt");

		PostRequest nrequest = new PostRequest(32, url);

		nrequest.setParams("token", token);
		nrequest.setParams("sid", sticky_id);
		nrequest.setParams("over", str_over);
		// reason_code and reason_txt are sent only when non-empty; token, sid and over are set
		// unconditionally.
		if (!TextUtils.isEmpty(reason_code)) {
			nrequest.setParams("reason_code", reason_code);
		}
		if (!TextUtils.isEmpty(reason_txt)) {
			nrequest.setParams("reason_txt", reason_txt);
		}

		return nrequest;
	}
}
