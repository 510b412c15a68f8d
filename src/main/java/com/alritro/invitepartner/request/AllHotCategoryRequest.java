/*
 * Background GET task (request id 2049) that fetches "stickies/hot_location" with no query
 * parameters and parses the body into AllHotLocation. Like the sibling tasks, it destroys the
 * sender after the send on every path. A cancelled send returns false quietly, other network
 * errors call noticeTaskAbort(), and a parse failure aborts with ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllHotLocation;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class AllHotCategoryRequest extends BaseTask {
	
	public AllHotCategoryRequest(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 2049, canCancel, param, context.getResources().getString(R.string.loading_load_ing));
	}
	
	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		if(context != null){
			GetRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			AllHotLocation albumList = new AllHotLocation();
			boolean success = false;
			try {
				success = albumList.fromJson(response.getBody());
			} catch (JSONException e) {
			}
			// Assigned before the success check, so callers can inspect a partly filled object
			// after an abort.
			result = albumList;
			requestSender.destroy();
			if (!success) {
				noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				return false;
			}
			exebackground = true;
		}
		return exebackground;
	}
	private GetRequest createRequest(){
		String url = hostValue_Sec + "stickies/hot_location";
		// trim only removes whitespace at the ends of the combined base URL.
		url = url.trim();
		return new GetRequest(2049, url);
	}
	
}
