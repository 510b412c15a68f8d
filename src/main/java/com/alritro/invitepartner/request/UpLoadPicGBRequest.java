/*
 * Uploads one image as a multipart request to the user/upload_bg_image endpoint, with the caller's
 * token as a form field and the "photo" map entry as a file part. The constructor gives BaseTask
 * the task code 1794 and the sending message. exeBackground builds the request with createRequest,
 * sends it synchronously, and parses the reply body into a CommonResult that it stores in result.
 * Its boolean return, together with its noticeTaskAbort calls, tells the base task whether to
 * finish or abort.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.MultiPartsRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpLoadPicGBRequest extends BaseTask{
	
	public UpLoadPicGBRequest(Context context, boolean showLoadingDialog,Map<String, String> param) {
		super(context, 1794, showLoadingDialog,param,
				context.getResources().getString(R.string.loading_sent_ing));
	}


	@Override
	protected boolean exeBackground() {
		Context context = ctx.get();
		if (context == null){
			return false;
		}
		
		MultiPartsRequest request = createRequest();
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
		if(request == null){
			return false;
		}
		
		boolean isSuccess = false;
		
		BaseResponse response = sender.send(request);
		// Any non-negative error code counts as a failed send. A cancel returns false without
		// reporting an abort, while every other code reports one.
		if (response.getErrorCode() >=0 ) {
			if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
				return false;
			} else {				
				sender.destroy();
				noticeTaskAbort();
				return false;
			}
		}
		CommonResult rter = new CommonResult();
		try {
			if(TextUtils.isEmpty(response.getBody())){
				sender.destroy();
				return true;
			}
			isSuccess = rter.fromJson(response.getBody());
		} catch (JSONException e) {
			
		}
		result = rter;
		sender.destroy();
		if (! isSuccess) {
			noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
			return false;
		} else {
			return true;
		}
	}
	
	
	private MultiPartsRequest createRequest(){
		String url = hostValue_Sec + "user/upload_bg_image";
		String token = param.get("token");
		String photo = param.get("photo");
		MultiPartsRequest req = new MultiPartsRequest(1794, url);
		req.setParams("token", token);
		Map<String, String> files = new HashMap<String, String>();
		files.put("photo", photo);
		req.setFileParts(files);
		return req;
	}

}
