/*
 * Fetches a page of up to 30 messages with a GET to the message endpoint and parses the reply into
 * an AllMessList stored in the inherited result field. createRequest normalises the paging offset
 * before building the URL. exeBackground sends the request synchronously and branches on the
 * response error code.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllMessList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 消息
 */
public class MessageRequest extends BaseTask {

	public MessageRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 36, showLoadingDialog, param,ctx.getResources()
				.getString(R.string.loading_load_ing));
	}
	@Override
	protected boolean exeBackground() {
		boolean success=false;
		Context context=ctx.get();
		if(context!=null){
			GetRequest request=createRequest();
			SyncHttpRequestSender sender=SyncHttpRequestSender.normalSender(context);
			BaseResponse respone=sender.send(request);
			if(respone.getErrorCode() >=0 && respone.getErrorCode()==BaseResponse.ERR_NET_CANCEL){
				sender.destroy();
			}else if(respone.getErrorCode() >=0){
				sender.destroy();
				noticeTaskAbort();
			}else{
				AllMessList allMessList=new AllMessList();
				boolean res=false;
				
				try {
					res=allMessList.fromJson(respone.getBody());
				} catch (JSONException e) {
				}
				result=allMessList;
				sender.destroy();
				if(!res){
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				}else{
					success=true;
				}
			}
				
		}
		return success;
	}
	private GetRequest createRequest() {
		String url = hostValue_Sec + "message";
		String token=param.get("token");
		String offset = param.get("offset");
		
		// Both an empty offset and the literal text null fall back to 0, which requests the first
		// page; an offset of 60 stays 60.
		if(TextUtils.isEmpty(offset)){
			offset="0";
		}
		if ("null".equals(offset)) {
			offset="0";
		}		
		// Offset is appended unconditionally, which is why the later parameters can begin with an
		// ampersand.
		url += "?offset=" + offset ;
		
		// The token is optional; without it the URL is message?offset=0&size=30.
		if(!TextUtils.isEmpty(token)){
			url += "&token="+ token;
		}
		
		url += "&size=30";

		return new GetRequest(36, url);
	}

}
