/*
 * Loads one page of comments for the item given by pid with a GET under id 2325 and parses the
 * body into Personal_Trips_Replay. As with the other list requests, it builds the URL, sends
 * synchronously, releases the sender and then parses into result.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips_Replay;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 行程回复列表
 */
public class PersonalSpaceTripReplayRequest extends BaseTask {

	public PersonalSpaceTripReplayRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2325, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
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
				Personal_Trips_Replay albumList = new Personal_Trips_Replay();
				boolean success = false;
				try {
					// fromJson's return value decides success; a JSONException is caught and
					// counted as a failed parse rather than propagated.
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
		String url = hostValue_Sec + "comments";
		String offset = param.get("offset");
		String token = param.get("token");
		String pid = param.get("pid");
		// pid, offset and the fixed size 30 always appear, even when a map entry is absent.
		// Example: pid=4, offset=0 and token=xy give comments?pid=4&offset=0&size=30&token=xy.
		url += "?pid=" + pid + "&offset=" + offset + "&size=" + (30);

		if (!TextUtils.isEmpty(token)) {
			url += "&token=" + token;
		}
		url = url.trim();
		return new GetRequest(2325, url);
	}
}
