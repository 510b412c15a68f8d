/*
 * Creates a trip with a form POST to trip/create and parses the reply into a Personal_Trips_Add
 * kept in the inherited result field. createRequest takes token, start_time, duration and title
 * from the caller's map under the same keys. exeBackground sends synchronously, frees the sender
 * in each branch and aborts on a non-cancel network code or an unparsable reply.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips_Add;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * @Title：登陆后我的资料模块
 * @Package ：com.alritro.invitepartner.request
 */
public class PersonalAddTrips extends BaseTask {

	public PersonalAddTrips(Context ctx, boolean showLoadingDialog, Map<String, String> param) {
		super(ctx, 2308, showLoadingDialog, param, ctx.getResources().getString(
				R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean success = false;

		Context context = ctx.get();
		if (context != null) {
			// If ctx.get() yields null, nothing is sent and false is returned without an abort
			// notice.
			PostRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);

			if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
			} else if (response.getErrorCode() >= 0) {
				sender.destroy();
				noticeTaskAbort();
			} else {
				Personal_Trips_Add personal_Trips_Add = new Personal_Trips_Add();
				boolean res = false;
				// If parsing throws, res stays false and the task aborts with
				// ERR_CODE_RESPONSE_STATUS_WRONG.
				try {
					res = personal_Trips_Add.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				result = personal_Trips_Add;
				sender.destroy();
				if (!res) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					success = true;
				}
			}
		}
		return success;
	}

	private PostRequest createRequest() {

		String url = hostValue_Sec + "trip/create";

		String token = param.get("token");
		String start_time = param.get("start_time");
		String duration = param.get("duration");
		String title = param.get("title");

		PostRequest request = new PostRequest(2308, url);

		request.setParams("token", token);
		request.setParams("start_time", start_time);
		request.setParams("duration", duration);
		request.setParams("title", title);

		return request;
	}

}
