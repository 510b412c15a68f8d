/*
 * Fetches a user's profile with a GET under id 770 and parses it into PersonalSpaceUser.
 * exeBackground sends synchronously, destroys the sender, stores the object in result and returns
 * true only if parsing succeeded.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalSpaceUser;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户空间-个人信息
 */
public class PersonalUserRequest extends BaseTask {

	public PersonalUserRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 770, showLoading, param, c.getResources().getString(R.string.loading_load_ing));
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
				PersonalSpaceUser albumList = new PersonalSpaceUser();
				boolean success = false;
				try {
					success = albumList.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				result = albumList;
				sender.destroy();
				if (!success) {
					// Failed or thrown parsing ends in noticeTaskAbort with
					// ERR_CODE_RESPONSE_STATUS_WRONG, unlike the argument-free abort used for
					// non-negative error codes.
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					taskSuccess = true;
				}
			}
		}
		return taskSuccess;
	}

	private GetRequest createRequest() {
		String url = hostValue_Sec + "user";
		String uid = param.get("uid");
		String token = param.get("token");
		if (!TextUtils.isEmpty(uid)) {
			url += "?uid=" + uid;
		}

		if (!TextUtils.isEmpty(token)) {
			// token takes ? when no uid was added, and & otherwise. Example: empty uid and token=k
			// give user?token=k; uid=2 and token=k give user?uid=2&token=k; both empty give plain
			// user.
			url += (TextUtils.isEmpty(uid) ? "?token=" : "&token=") + token;
		}
		return new GetRequest(770, url);
	}
}
