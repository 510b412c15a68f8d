/*
 * Fetches a user's stickies with a GET under id 771 and parses the body into PersonalStickies,
 * kept in result. Every query parameter is optional here, so createRequest picks the separator for
 * each one from what the URL already holds.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalStickies;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @description 用户空间-便签
 */
public class PersonalStickiesRequest extends BaseTask {

	/**
	 * The loading flag passed to the base task is fixed at true.
	 */
	public PersonalStickiesRequest(Context c, boolean showLoading, Map<String, String> param) {
		super(c, 771, true, param, c.getResources().getString(R.string.loading_load_ing));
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
				PersonalStickies albumList = new PersonalStickies();
				boolean success = false;
				try {
					success = albumList.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}
				result = albumList;
				// The sender is destroyed only after the body has been read and parsed.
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
		String url = hostValue_Sec + "user/stickies";
		String uid = param.get("uid");
		String token = param.get("token");
		String offset = param.get("offset");
		String size = param.get("size");

		// Parameters are added in the order offset, size, uid, token; the first one present gets ?
		// and the rest get &. Example: empty offset, size=20, uid=8 and token=k give
		// user/stickies?size=20&uid=8&token=k. With all four empty, the bare path is requested.
		if (!TextUtils.isEmpty(offset)) {
			url += "?offset=" + offset;
		}
		if (!TextUtils.isEmpty(size)) {
			url += (url.contains("?") ? "&" : "?") + "size=" + size;
		}
		if (!TextUtils.isEmpty(uid)) {
			url += (url.contains("?") ? "&" : "?") + "uid=" + uid;
		}

		if (!TextUtils.isEmpty(token)) {
			url += (url.contains("?") ? "&" : "?") + "token=" + token;
		}
		return new GetRequest(771, url);
	}
}
