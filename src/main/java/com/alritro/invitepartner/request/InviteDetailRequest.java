/*
 * Loads the details of one posting with a GET to the sticker endpoint and parses the JSON reply
 * into an InviteDetail kept in the inherited result field. createRequest builds the query from the
 * param map. exeBackground sends it synchronously on the task's background step, then classifies
 * the response by error code.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.InviteDetail;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 
 * 邀约详情请求
 * 
 * 
 */
public class InviteDetailRequest extends BaseTask {

	public InviteDetailRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 2, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;

		Context context = ctx.get();
		if (context != null) {
			GetRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(context);
			// If normalSender returns null, the method returns false without sending anything and
			// without an abort notice.
			if (sender != null) {
				BaseResponse response = sender.send(request);

				if (response.getErrorCode() >= 0
						&& response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
				} else if (response.getErrorCode() >= 0) {
					sender.destroy();
					noticeTaskAbort();
				} else {
					InviteDetail inviteDetail = new InviteDetail();

					boolean res = false;
					try {
						res = inviteDetail.fromJson(response.getBody());
					} catch (JSONException e) {
					}
					result = inviteDetail;

					sender.destroy();
					if (!res) {
						noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
					} else {
						success = true;
					}
				}
			}
		}

		return success;
	}

	private GetRequest createRequest() {

		String url = hostValue_Sec + "sticker";

		String uid = param.get("id");
		String token = param.get("token");

		// An empty or missing id leaves the URL bare, with neither sid nor token. For example, id
		// 42 and token abc give sticker?sid=42&token=abc.
		if (!TextUtils.isEmpty(uid)) {
			url += "?sid=" + uid + "&token=" + token;
		}

		return new GetRequest(2, url);
	}

}
