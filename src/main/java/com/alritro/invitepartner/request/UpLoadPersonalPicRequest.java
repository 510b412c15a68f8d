/*
 * Uploads a photo as a multipart request to an external image-storage endpoint, signed with a
 * policy and signature taken from param. The JSON reply is read through the inner
 * PersonalUploadError class. After a successful send, fromJson_ parses the body: it needs
 * CommonResult's own check to pass, then reads code, url and pid. After a failed send, only the
 * message is read, and whether it is empty decides which abort notice is posted.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.MultiPartsRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadPersonalPicRequest extends BaseTask {

	public UpLoadPersonalPicRequest(Context ctx, boolean dialog,
			Map<String, String> param) {
		super(ctx, 2312, dialog, param, ctx.getResources()
				.getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctx = this.ctx.get();
		boolean success = false;
		if (ctx != null) {
			MultiPartsRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(ctx);
			if (request != null) {
				BaseResponse rspns = sender.send(request);
				 PersonalUploadError pEr = new
				 PersonalUploadError();
				// A cancelled send returns false with no notice. Any other non-negative code is a
				// failure whose body may still carry a server message.
				if (rspns.getErrorCode() >= 0 && rspns.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
					return false;
				} else if (rspns.getErrorCode() >= 0) {
					try {
						 pEr.fromJson(rspns.getBody());
					} catch (JSONException e) {
					}
					result = pEr;
					sender.destroy();
					// A non-empty server message selects ERR_CODE_RESPONSE_STATUS_WRONG; without
					// one, the generic abort is posted.
					if(!TextUtils.isEmpty(pEr.msg)) {
						noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
					}else {
						noticeTaskAbort();
					}
					return false;
				} else {
					 PersonalUploadError uploadResult = new
					 PersonalUploadError();

					try {
						// An empty body after a successful send counts as success, but result is
						// left unset in that case.
						if(TextUtils.isEmpty(rspns.getBody())) {
							sender.destroy();
							return true;
						}
						success = uploadResult.fromJson_(rspns.getBody());
					} catch (JSONException e) {
					}
					result = uploadResult;
					sender.destroy();
					if (!success) {
						noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
						return false;
					}
					return true;
				}
			}
			return false;

		} else {
			return false;
		}
	}

	private MultiPartsRequest createRequest() {
		String url ="http://v0.api.upyun.com/photo-bucket/";

		String str_policy = param.get("policy");
		String str_signature = param.get("sign");
		String photo = param.get("photo");

		MultiPartsRequest req = new MultiPartsRequest(2312,
				url);

		req.setParams("signature", str_signature);
		req.setParams("policy", str_policy);
		
		// The file part is keyed "file" and holds the caller's "photo" value.
		Map<String, String> files = new HashMap<String, String>();
		files.put("file", photo);

		req.setFileParts(files);

		return req;
	}

	public class PersonalUploadError extends CommonResult {
		public String code;
		public String url;
		public String pid;

		@Override
		public boolean fromJson(String json) throws JSONException {
			// Used only on the failure path, whose caller ignores the return value. It copies
			// "message" into msg and swallows any parse exception.
			isSuccess = false;
			JSONObject data;
			try {
				data = new JSONObject(json);
				msg = data.optString("message");
			} catch (Exception e) {

			}
			return isSuccess;
		}

		public boolean fromJson_(String json) throws JSONException {
			// super.fromJson is CommonResult's parser rather than the override above, so the
			// success status comes from the shared result format.
			if (!super.fromJson(json)) {
				return false;
			}
			JSONObject data = new JSONObject(json);
			code = data.optString("code");
			url = data.optString("url");
			if(!TextUtils.isEmpty(url)) {
				// A non-empty url is given a fixed host prefix and a "!w600" suffix; for example,
				// "/a.jpg" becomes host + "/a.jpg!w600".
				url ="http://img.photos.example"+url+"!w600";
			}
			Log.e("", url);
			pid = data.optString("pid");

			return true;
		}
	}
}
