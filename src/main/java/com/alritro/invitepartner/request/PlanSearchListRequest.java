/*
 * Searches plans with a GET request whose query carries an "at" value, start, end, offset and a
 * fixed page size of 30. The reply is parsed into a PlanSearchList kept in result. The constructor
 * passes the caller's dialog flag and a loading string, so a progress dialog may be shown while
 * exeBackground runs.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PlanSearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class PlanSearchListRequest extends BaseTask {

	public PlanSearchListRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 1025, dialog, param, ctx
				.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		// If the weakly held context is gone, the task returns false without sending or notifying.
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			GetRequest request = createRequest();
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
				PlanSearchList albumList = new PlanSearchList();

				try {
					success = albumList.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
				// result is set before success is checked, so a partly filled list stays readable
				// alongside the abort notice.
				result = albumList;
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

	private GetRequest createRequest() {
		String url = hostValue_Sec + "meet/search";

		String startTime = param.get("start");
		String endTime = param.get("end");
		String str_at = param.get("at");
		String offset = param.get("offset");
		try {
			// Only the "at" value is URL-encoded as UTF-8. start, end and offset are appended as
			// given, and all five keys always appear in this order.
			url += "?at=" + URLEncoder.encode(str_at, "UTF-8");
			url += "&start=" + startTime;
			url += "&end=" + endTime;
			url += "&offset=" + offset;
			url += "&size=" + 30;
		} catch (UnsupportedEncodingException e) {
		}

		url = url.trim();

		return new GetRequest(1025, url);
	}
}
