/*
 * Loads a user's event list: createRequest builds a GET URL from the caller's map, and
 * exeBackground sends it synchronously and parses the body into a PersonalList kept in result.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户事件列表请求接口
 */
public class PersonalDetailRequest extends BaseTask {

	public PersonalDetailRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 1281, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		Context context = ctx.get();
		// If the context is gone, nothing is sent and false is returned.
		if (context != null) {
			GetRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// A non-negative error code skips parsing and returns false; the cancel code only
			// releases the sender, while every other such code also reports an abort.
			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				PersonalList albumList = new PersonalList();
				boolean success = false;
				try {
					success = albumList.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				// Assigned before the success check, so result holds the object even when parsing
				// failed.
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
		String url = hostValue_Sec + "user/events";
		String token = param.get("token");
		String uid = param.get("uid");
		String offset = param.get("offset");
		// uid goes in unchecked, while offset and the fixed page size 50 go in only when offset is
		// non-empty. Example: uid=7, offset=20, token=abc gives
		// user/events?uid=7&offset=20&size=50&token=abc.
		url += "?uid=" + uid;
		if (!TextUtils.isEmpty(offset)) {
			url += "&offset=" + offset + "&size=50";
		}

		if (!TextUtils.isEmpty(token)) {
			url += "&token=" + token;
		}
		url = url.trim();
		return new GetRequest(1281, url);
	}
}
