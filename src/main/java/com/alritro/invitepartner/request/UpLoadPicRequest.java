/*
 * Sends a photo to the user/upload_photo endpoint as a multipart request under task code 258,
 * reading "token" and "photo" from the parameter map. exeBackground sends the request built by
 * createRequest on a synchronous sender, releases the sender on every path after the send, and
 * keeps the parsed CommonResult in result for taskDone to deliver. A false return comes with an
 * abort notice, except when the send was cancelled.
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

public class UpLoadPicRequest extends BaseTask{
	
	public UpLoadPicRequest(Context context, boolean showLoadingDialog,Map<String, String> param) {
		super(context, 258, showLoadingDialog,param,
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
			// An empty body counts as success: true is returned and result keeps its previous
			// value, because no CommonResult is stored.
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
		String url = hostValue_Sec + "user/upload_photo";
		String token = param.get("token");
		String photo = param.get("photo");
		MultiPartsRequest req = new MultiPartsRequest(258, url);
		req.setParams("token", token);
		Map<String, String> files = new HashMap<String, String>();
		files.put("photo", photo);
		req.setFileParts(files);
		return req;
	}

}
