/*
 * Posts a single uid to the IM mobile-status endpoint and parses the reply into a CommonResult
 * kept in result. The constructor passes false for the dialog flag but still supplies the loading
 * text. exeBackground destroys the sender on every reply and posts an abort notice for failed
 * sends other than ERR_NET_CANCEL and for replies that fail to parse.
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

public class SendUnIMClientIDRequest extends BaseTask {

	public SendUnIMClientIDRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 263, false, param,
				ctx.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(ctx);

			// A non-negative error code means the send failed; negative codes go on to parsing.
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
					success = rter.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				// result is set before success is checked, so callers may see a CommonResult even
				// after an abort notice.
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
		String url = hostValue_Sec + "im/status_mobile";
		String str_uid = param.get("uid");

		PostRequest nrequest = new PostRequest(263, url);

		// Only the "uid" entry of param is read; any other keys are ignored.
		nrequest.setParams("uid", str_uid);

		return nrequest;
	}
}
