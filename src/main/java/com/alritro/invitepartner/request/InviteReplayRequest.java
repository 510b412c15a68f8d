/*
 * Fetches one page of up to 30 comments on a posting with a GET to the comments endpoint and
 * parses the reply into a StickyList held in the inherited result field. Unlike most tasks here,
 * it forces showLoadingDialog to false at both start and finish, so BaseTask sees the flag as
 * false whatever the caller passed.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.StickyList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 邀约回复
 */
public class InviteReplayRequest extends BaseTask {

	public InviteReplayRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 3, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_load_ing));
	}
	
	@Override
	public void taskStart() {
		// The flag is cleared before super.taskStart runs, so the base start logic reads false.
		this.showLoadingDialog = false;
		super.taskStart();
	}
	
	@Override
	public void taskDone() {
		this.showLoadingDialog = false;
		super.taskDone();
	}

	@Override
	protected boolean exeBackground() {
		boolean success=false;
		Context context=ctx.get();
		if (context != null) {
			GetRequest request = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(context);
			if (sender != null) {
				BaseResponse response = sender.send(request);

				if (response.getErrorCode() >= 0
						&& response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					sender.destroy();
				} else if (response.getErrorCode() >= 0) {
					sender.destroy();
					noticeTaskAbort();
				} else {
					StickyList stickyList = new StickyList();

					boolean res = false;
					try {
						res = stickyList.fromJson(response.getBody());
					} catch (JSONException e) {
					}
					result = stickyList;

					sender.destroy();
					if (!res) {
						noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
					} else {
						success = true;
					}
				}
			}
		}
		return success;
	}

	private GetRequest createRequest() {

		String url = hostValue_Sec + "comments";

		String sid = param.get("sticky");
		String offset = param.get("offset");

		if (!TextUtils.isEmpty(sid)) {
			// Size is fixed at 30. Offset is taken from the map unchecked, so a missing one
			// becomes the text null. For sticky 7 and offset 30 the URL ends
			// comments?sid=7&offset=30&size=30.
			url += "?sid=" + sid + "&offset=" + offset+"&size=30";
		}

		return new GetRequest(3, url);
	}

}
