/*
 * Background GET task (request id 260) that loads chat records and parses them into ChatRoomList.
 * It uses the same send, destroy and abort sequence as the other request tasks. Paging and
 * filtering come from the "theMoreId" and "uid" entries of param.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.ChatRoomList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 私聊列表
 * 
 */
public class AllChatRoomRequest extends BaseTask {
	
	public AllChatRoomRequest(Context context, boolean canCancel, Map<String,String> param) {
		super(context, 260, canCancel, param, context.getResources().getString(R.string.loading_load_ing));
	}
	
	@Override
	protected boolean exeBackground() {
		boolean exebackground = false;
		Context context = ctx.get();
		if(context != null){
			GetRequest pRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = requestSender.send(pRequest);
			// A cancelled send returns false without notice, and other failures call
			// noticeTaskAbort().
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
					requestSender.destroy();
					return false;
				}
				requestSender.destroy();
				noticeTaskAbort();
				return false;
			}
			ChatRoomList albumList = new ChatRoomList();
			boolean success = false;
			try {
				success = albumList.fromJson(response.getBody());
			} catch (JSONException e) {
			}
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
	/**
	 * For token "t", theMoreId "9" and no uid, the URL is
	 * ".../chat/records?token=t&before=9&size=30".
	 */
	private GetRequest createRequest(){
		String url = hostValue_Sec + "chat/records";
		String target_uid = param.get("uid");
		String token = param.get("token");
		String theMoreId = param.get("theMoreId");
		// token always opens the query, so a missing token appears as "token=null". No value is
		// URL-encoded.
		url += "?token=" + token;
		if (!TextUtils.isEmpty(theMoreId)) {
			url += "&before=" + theMoreId;
		}
		if (!TextUtils.isEmpty(target_uid)) {
			url += "&uid="+target_uid;
		}
		// Page size is fixed at 30 whatever param holds.
		url += "&size=30";
		url = url.trim();
		return new GetRequest(260, url);
	}
	
	

}
