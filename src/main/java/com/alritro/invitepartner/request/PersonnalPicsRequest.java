/*
 * Fetches one page of a user's photos with a GET request and parses the reply into a PersonalPics
 * object stored in the inherited result field. createRequest builds the query from the inherited
 * param map. exeBackground sends it, destroys the sender and reports failures through
 * noticeTaskAbort.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.data.PersonalPics;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class PersonnalPicsRequest extends BaseTask {

	public PersonnalPicsRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 259, false, param, null);
	}

	@Override
	protected boolean exeBackground() {
		// The context is held weakly; if it has been collected, the task returns false without
		// sending anything or posting any notice.
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			GetRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(ctx);

			BaseResponse rspns = sender.send(request);
			// A non-negative error code marks a failed send; only a negative code reaches the
			// parsing branch.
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
				PersonalPics albumList = new PersonalPics();

				try {
					// A JSONException leaves success false, so an unparsable body ends in the
					// ERR_CODE_RESPONSE_STATUS_WRONG abort below.
					success = albumList.fromJson(rspns.getBody());
				} catch (JSONException e) {
				}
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
		String url = hostValue_Sec + "user/photos";

		String str_uid = param.get("uid");
		String token = param.get("token");
		String str_offset = param.get("offset");
		String str_size = "32";

		// Optional keys are added only when non-empty, and the separator depends on whether '?' is
		// already present: no uid, token "t" and offset "0" give
		// "user/photos?token=t&offset=0&size=32".
		if (!TextUtils.isEmpty(str_uid)) {
			url += "?uid=" + str_uid;
		}
		if (!TextUtils.isEmpty(token)) {
			url += (url.contains("?") ? "&" : "?") + "token=" + token;
		}
		if (!TextUtils.isEmpty(str_offset)) {
			url += (url.contains("?") ? "&" : "?") + "offset=" + str_offset;
		}
		url += (url.contains("?") ? "&" : "?") + "size=" + str_size;

		return new GetRequest(259, url);
	}
}
