/*
 * Background GET task (request id 265) that fetches "user/replys" with optional paging, uid and
 * token, and parses the body into AllInviteList. exeBackground follows the shared sequence: it
 * sends synchronously, destroys the sender, aborts quietly on cancel, and calls noticeTaskAbort()
 * on other errors or ERR_CODE_RESPONSE_STATUS_WRONG when parsing fails.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllInviteList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 我的约清单
 * 
 */
public class AllInviteListMyRRequest extends BaseTask {

	public AllInviteListMyRRequest(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 265, canCancel, param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		if(context != null){
			GetRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			// Only a negative error code is treated as a usable response.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			AllInviteList albumList = new AllInviteList();
			boolean success = false;
			try {
				success = albumList.fromJson(response.getBody());
			} catch (JSONException e) {
			}
			// result holds the parsed list even when success is false.
			result = albumList;
			requestSender.destroy();
			if (!success) {
				noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				return false;
			}
			exebackground = true;
		}
		return exebackground;
	}

	/**
	 * Both offset and size are added only when offset is non-empty. uid and token follow with
	 * '&', or '?' when first. Values are not URL-encoded, and a null size appears as "null".
	 */
	private GetRequest createRequest() {
		String url = hostValue_Sec + "user/replys";
		String offset = param.get("offset");
		String token = param.get("token");
		String uid = param.get("uid");
		String size = param.get("size");
		// For offset "20", size "10", uid "5" and token "t", the URL ends
		// "user/replys?offset=20&size=10&uid=5&token=t". Without offset it ends
		// "user/replys?uid=5&token=t".
		if (!TextUtils.isEmpty(offset)) {
			url += "?offset="+offset+"&size="+size;
		}
		if (!TextUtils.isEmpty(uid)) {
			// The separator is chosen by checking the whole URL so far, base included, for a '?'.
			url += (url.contains("?") ? "&" : "?") + "uid="+uid;
		}
		if (!TextUtils.isEmpty(token)) {
			url += (url.contains("?") ? "&" : "?") + "token="+token;
		}
		url = url.trim();
		return new GetRequest(265, url);
	}
}
