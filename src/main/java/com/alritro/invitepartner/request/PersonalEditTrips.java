/*
 * Submits edits to a trip (start time, duration and title) as a POST under id 2310 and parses the
 * reply into a CommonResult stored in result. exeBackground builds the request, sends it
 * synchronously and releases the sender. It returns true only when a negative error code is
 * followed by a successful parse.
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

/**
 * @description 编辑行程APP接口
 */
public class PersonalEditTrips extends BaseTask {

	public PersonalEditTrips(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2310, showLoading, param, c.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// Cancellation returns false without an abort notice, unlike the other non-negative
			// codes.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				CommonResult commonResult = new CommonResult();
				boolean success = false;
				try {
					success = commonResult.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				result = commonResult;
				sender.destroy();
				// A body that failed to parse, or threw JSONException, aborts with
				// ERR_CODE_RESPONSE_STATUS_WRONG.
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					taskSuccess = true;
				}
			}
		}
		return taskSuccess;
	}

	private PostRequest createRequest() {
		String url = hostValue_Sec + "trip/edit";
		String token = param.get("token");
		String start_time = param.get("start_time");
		String duration = param.get("duration");
		String title = param.get("title");
		// The trip id is read from the map key edit_trips_id but posted under the name tid, so
		// callers must fill edit_trips_id.
		String tid = param.get("edit_trips_id");
		PostRequest pRerequest = new PostRequest(2310, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("start_time", start_time);
		pRerequest.setParams("duration", duration);
		pRerequest.setParams("title", title);
		pRerequest.setParams("tid", tid);
		return pRerequest;
	}
}
