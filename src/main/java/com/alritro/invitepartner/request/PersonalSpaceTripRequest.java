/*
 * Requests a user's trip list in pages of 2 with a GET under id 2305 and parses it into
 * Personal_Trips. exeBackground sends the request built by createRequest, destroys the sender in
 * each response branch and sets result before judging the parse. It returns true only when parsing
 * succeeded.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户空间-行程列表
 */
public class PersonalSpaceTripRequest extends BaseTask {

	public PersonalSpaceTripRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2305, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		Context context = ctx.get();
		if (context != null) {
			GetRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// Only a negative error code leads to parsing; cancellation and the other non-negative
			// codes both return false, but only the latter call noticeTaskAbort.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				Personal_Trips albumList = new Personal_Trips();
				boolean success = false;
				try {
					success = albumList.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				result = albumList;
				sender.destroy();
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					taskSuccess = true;
				}
			}
		}
		return taskSuccess;
	}

	private GetRequest createRequest() {
		String url = hostValue_Sec + "user/trips";
		String offset = param.get("offset");
		String token = param.get("token");
		String uid = param.get("uid");
		// The page size is hard-coded to 2. Example: uid=3 and offset=4 give
		// user/trips?uid=3&offset=4&size=2 before any token.
		url += "?uid=" + uid + "&offset=" + offset + "&size=" + (2);

		if (!TextUtils.isEmpty(token)) {
			url += "&token=" + token;
		}
		url = url.trim();
		return new GetRequest(2305, url);
	}
}
