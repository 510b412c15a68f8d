/*
 * Requests one page of a user's meets with a GET under id 2306 and parses it into Personal_Meets,
 * leaving the object in result. exeBackground returns true only after a negative error code and a
 * successful parse.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Meets;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户空间-meets列表请求接口
 */
public class PersonalSpaceMeetsRequest extends BaseTask {

	public PersonalSpaceMeetsRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 2306, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean taskSuccess = false;
		// Without a live context the request is never built and the task returns false.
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
				Personal_Meets albumList = new Personal_Meets();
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
		String url = hostValue_Sec + "user/meets";
		String offset = param.get("offset");
		String token = param.get("token");
		String uid = param.get("uid");
		String size = param.get("size");
		// uid and offset are appended as given, so an absent key becomes the text null; size falls
		// back to 3 when empty. Example: uid=9, offset=0 and no size gives
		// user/meets?uid=9&offset=0&size=3.
		url += "?uid=" + uid + "&offset=" + offset + "&size=" + (TextUtils.isEmpty(size)?"3":size);

		// token is the only optional parameter and is added last.
		if (!TextUtils.isEmpty(token)) {
			url += "&token=" + token;
		}
		url = url.trim();
		return new GetRequest(2306, url);
	}
}
