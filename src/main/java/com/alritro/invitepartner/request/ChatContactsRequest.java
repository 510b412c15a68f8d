/*
 * Loads the chat contacts for a token and parses them into a ChatContactsList stored in result.
 * createRequest always sends the token and adds offset, size and ids only when present.
 * exeBackground sends the GET and branches on the error code: a cancel only releases the sender,
 * other non-negative codes abort the task, and negative codes are parsed. The task returns true
 * only when fromJson succeeds.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.ChatContactsList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class ChatContactsRequest extends BaseTask {

	public ChatContactsRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		super(context, 264, showLoadingDialog, param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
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
				ChatContactsList albumList = new ChatContactsList();
				boolean success = false;
				try {
					success = albumList.fromJson(response.getBody());
				} catch (JSONException e) {
					success = false;
				}

				// Assigned before checking success, so a failed parse still leaves partial
				// contacts in result.
				result = albumList;
				sender.destroy();
				if (!success) {
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	private GetRequest createRequest() {
		String url = hostValue_Sec + "chat/contacts";
		String offset = param.get("offset");
		String token = param.get("token");
		String size = param.get("size");
		String ids = param.get("ids");
		// The token is appended unconditionally and first, because it carries the "?" that the
		// optional "&" parts depend on.
		url += "?token=" + token;

		// The offset is dropped when it is empty or the literal text "null".
		if (!TextUtils.isEmpty(offset) && !"null".equals(offset)) {
			url += "&offset=" + offset;
		}

		// The page size comes from the caller here and is omitted when empty, rather than being a
		// fixed 30.
		if (!TextUtils.isEmpty(size)) {
			url += "&size=" + size;
		}
		// The ids are appended unencoded, exactly as stored. For example, token "t" and ids "1,2"
		// give "?token=t&ids=1,2".
		if (!TextUtils.isEmpty(ids)) {
			url += "&ids=" + ids;
		}
		url = url.trim();
		return new GetRequest(264, url);
	}
}
