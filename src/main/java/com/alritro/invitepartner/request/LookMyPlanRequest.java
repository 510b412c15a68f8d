/*
 * Loads the user's list of meets with a GET to user/meets and parses the reply into a MyPlanList
 * stored in the inherited result field. exeBackground builds the URL through createRequest and
 * sends it synchronously. It releases the sender in each branch and aborts on a non-cancel network
 * code or an unparsable body.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.MyPlanList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 
 * 查看我的计划
 */
public class LookMyPlanRequest extends BaseTask {

	public LookMyPlanRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 1026, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;
		Context context = ctx.get();
		if (context != null) {
			GetRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				MyPlanList myPlanList = new MyPlanList();
				boolean res = false;
				try {
					// A JSONException leaves res false, so a malformed body aborts with
					// ERR_CODE_RESPONSE_STATUS_WRONG while result still holds the list object.
					res = myPlanList.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				result = myPlanList;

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

	private GetRequest createRequest() {

		String url = hostValue_Sec + "user/meets";

		String token = param.get("token");
		String uid = param.get("uid");
		// The token is appended unconditionally, so a missing token yields token=null. uid is
		// added only when non-empty; for example, token t and uid 5 give user/meets?token=t&uid=5.
		url += "?token=" + token;
		if (!TextUtils.isEmpty(uid)) {
			url += "&uid=" + uid;
		}

		return new GetRequest(1026, url.trim());
	}

}
