/*
 * Fetches a user's space profile with a GET request under id 257 and parses it into PersonalSpace.
 * The two constructors differ only in the loading flag they hand to the base task. exeBackground
 * follows the shared send, release and parse sequence and returns true only when parsing
 * succeeded.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalSpace;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户空间信息间请求接口
 */
public class PersonalSpaceRequest extends BaseTask {

	/**
	 * Passes a fixed true as the base task's loading flag; the three-argument form below passes a
	 * fixed false.
	 */
	public PersonalSpaceRequest(Context c, boolean showLoading, Map<String, String> param, boolean isTheFragment) {
		super(c, 257, true, param, c.getResources().getString(R.string.loading_load_ing));
	}

	public PersonalSpaceRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 257, false, param, c.getResources().getString(R.string.loading_load_ing));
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
				PersonalSpace albumList = new PersonalSpace();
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
		String url = hostValue_Sec + "user/";
		String uid = param.get("uid");
		// Both sizes go through Integer.parseInt, so photo_size and sticker_size must be present
		// and numeric, or a NumberFormatException is thrown; a value of 0 leaves that parameter
		// out.
		int photo_size = Integer.parseInt(param.get("photo_size"));
		int sticker_size = Integer.parseInt(param.get("sticker_size"));
		String token = param.get("token");
		if (!TextUtils.isEmpty(uid)) {
			url += uid;
		}
		if (photo_size != 0) {
			url += "?photo_size=" + photo_size;
		}
		if (sticker_size != 0) {
			// Each later parameter starts with ? if the URL has none yet, and with & otherwise.
			// Example: uid=5, photo_size=0, sticker_size=10 and token=t give
			// user/5?sticker_size=10&token=t.
			url += (url.indexOf('?') < 0 ? "?" : "&") + "sticker_size=" + sticker_size;
		}
		if (!TextUtils.isEmpty(token)) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + "token=" + token;
		}
		return new GetRequest(257, url);
	}
}
