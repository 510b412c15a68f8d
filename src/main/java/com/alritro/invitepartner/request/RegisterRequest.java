/*
 * Registers an account by posting email, password and nickname, then parses the reply into a
 * Register object kept in result. Unlike the other tasks here, a send that ends with
 * ERR_NET_CANCEL also calls noticeTaskAbort(), so every failed send is reported.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class RegisterRequest extends BaseTask {

	public RegisterRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 4, dialog, param, ctx.getResources()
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
			// Both inner branches destroy the sender and post the generic abort, so the
			// ERR_NET_CANCEL test does not change the outcome.
			if (rspns.getErrorCode() >= 0) {
				if (rspns.getErrorCode() != BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
					noticeTaskAbort();
					return false;
				} else {
					sender.destroy();
					noticeTaskAbort();
					return false;
				}
			} else {
				Register rter = new Register();
				try {
					success = rter.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				// result is assigned even when parsing fails, so the caller can read whatever
				// fields were filled.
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
		String url = hostValue_Sec + "user/register";
		String str_email = param.get("email");
		String str_password = param.get("password");
		// The caller's "username" entry is sent under the server key "nick_name"; email and
		// password keep their names.
		String str_nick_name = param.get("username");

		PostRequest pRerequest = new PostRequest(4, url);
		pRerequest.setParams("email", str_email);
		pRerequest.setParams("password", str_password);
		pRerequest.setParams("nick_name", str_nick_name);

		return pRerequest;
	}
}
