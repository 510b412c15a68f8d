/*
 * Posts a comment on an item, optionally as a reply to an earlier comment, and parses the reply
 * into a SendReplay object kept in result. createRequest maps the caller's keys onto server
 * parameters. exeBackground posts an abort for send failures other than ERR_NET_CANCEL and for
 * unparsable replies, destroying the sender either way.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.SendReplay;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class SendReplayRequest extends BaseTask {

	public SendReplayRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 9, dialog, param, ctx.getResources()
				.getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		// A collected context makes the task return false before any request is built.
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
				SendReplay rter = new SendReplay();

				try {
					// Parse errors are swallowed here and surface only as success being false.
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
		String url = hostValue_Sec + "comments/create";
		String token = param.get("token");
		// The caller must store the item id under "sticktyid", spelled as here; it is sent as
		// "sid".
		String sticky_id = param.get("sticktyid");
		String sticky_body = param.get("body");
		String to_commentid = param.get("commentid");

		PostRequest nrequest = new PostRequest(9, url);
		nrequest.setParams("token", token);
		nrequest.setParams("sid", sticky_id);
		nrequest.setParams("body", sticky_body);
		// to_cid is added only for a non-empty comment id; otherwise the request carries no to_cid
		// parameter at all.
		if (!TextUtils.isEmpty(to_commentid)) {
			nrequest.setParams("to_cid", to_commentid);
		}

		return nrequest;
	}

}
