/*
 * Loads one page of a trip's details with a GET under id 2307 and parses the body into
 * Personal_Trips_Detail. createRequest reads trip_id, offset and token from the caller's map.
 * exeBackground sends the request synchronously, keeps the parsed object in result, and reports an
 * abort on a non-cancel error code or a failed parse.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips_Detail;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 行程详细
 */
public class PersonalSpaceTripDetailRequest extends BaseTask {

	public PersonalSpaceTripDetailRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2307, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		Context context = ctx.get();
		if (context != null) {
			GetRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// The cancel case is tested first because it also passes the non-negative test that
			// follows.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				Personal_Trips_Detail albumList = new Personal_Trips_Detail();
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
		String url = hostValue_Sec + "trip";
		String offset = param.get("offset");
		String token = param.get("token");
		String trip_id = param.get("trip_id");
		// trip_id is sent as tid, and the page size is fixed at 30. Example: trip_id=12 and
		// offset=30 give trip?tid=12&offset=30&size=30 before the optional token.
		url += "?tid=" + trip_id + "&offset=" + offset + "&size=" + (30);

		if (!TextUtils.isEmpty(token)) {
			url += "&token=" + token;
		}
		// trim removes surrounding whitespace, for instance a trailing space carried in the token.
		url = url.trim();
		return new GetRequest(2307, url);
	}
}
