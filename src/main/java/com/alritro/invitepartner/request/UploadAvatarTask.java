/*
 * Uploads the user's avatar image as a multipart request to the user/upload_avatar endpoint under
 * task code 18, authenticated by the "token" parameter. exeBackground creates the request and a
 * synchronous sender, and returns false early if either is null. It treats a non-negative error
 * code as failure and parses a non-empty body into CommonResult. A parse that yields false or
 * throws ends in an abort with ERR_CODE_RESPONSE_STATUS_WRONG.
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

public class UploadAvatarTask extends BaseTask{
	
	public UploadAvatarTask(Context context, boolean showLoadingDialog,Map<String, String> param) {
		super(context, 18, showLoadingDialog,param,
				context.getResources().getString(R.string.loading_sent_ing));
	}


	@Override
	protected boolean exeBackground() {
		Context context = ctx.get();
		if (context == null){
			return false;
		}
		
		boolean isSuccess = false;
		
		MultiPartsRequest request = createRequest();
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
		if(sender == null || request == null){
			return false;
		}
		
		BaseResponse response = sender.send(request);
		if(response.getErrorCode() >=0 ){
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
		// result is assigned even when parsing failed, so getResult still returns the partly
		// filled CommonResult after an abort.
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
		String url = hostValue_Sec + "user/upload_avatar";
		String token = param.get("token");
		// The caller supplies the file under the key uavatar, but the server receives it as the
		// avatar file part.
		String avatar = param.get("uavatar");
		MultiPartsRequest req = new MultiPartsRequest(18, url);
		req.setParams("token", token);
		Map<String, String> files = new HashMap<String, String>();
		files.put("avatar", avatar);
		req.setFileParts(files);
		return req;
	}

}
