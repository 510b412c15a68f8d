/*
 * Sends a chat message by posting a token, the message text and the recipient uid, and parses the
 * reply into a SendChat object kept in result. The constructor passes false for the dialog flag
 * and null for the text, so this task requests no loading dialog.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.data.SendChat;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class SendChatRequest extends BaseTask {

	public SendChatRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 261, false, param, null);
	}

	@Override
	protected boolean exeBackground() {
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(ctx);

			// A non-negative error code is a failed send. ERR_NET_CANCEL returns quietly, and any
			// other code posts the generic abort.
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
				SendChat rter = new SendChat();

				try {
					success = rter.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				// The SendChat object is stored before success is checked, so a failed parse still
				// leaves it for the caller.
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
		String url = hostValue_Sec + "chat/send";
		String token = param.get("token");
		String msg = param.get("msg");
		String str_to = param.get("to");

		PostRequest nrequest = new PostRequest(261, url);

		nrequest.setParams("token", token);
		try {
			// The message is URL-encoded as UTF-8 before it is set. If encoding threw, the
			// unencoded text would be sent.
			msg = URLEncoder.encode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		nrequest.setParams("message", msg);
		// The caller's "to" entry becomes the "uid" parameter.
		nrequest.setParams("uid", str_to);

		return nrequest;
	}
}
