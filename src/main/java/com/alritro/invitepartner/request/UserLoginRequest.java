/*
 * Logs a user in by POSTing an account id and password to the user/login endpoint under task code
 * 6. It parses the reply into a Register object, which becomes the task result. A failed send
 * aborts, except when it was cancelled, and an unparseable or rejected reply aborts with
 * ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Register;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class UserLoginRequest extends BaseTask{
	
	public UserLoginRequest(Context context, boolean showLoadingDialog,Map<String, String> param) {
		super(context, 6, showLoadingDialog,param,
				context.getResources().getString(R.string.loading_sent_ing));
	}


	@Override
	protected boolean exeBackground() {
		Context context = ctx.get();
		if (context == null){
			return false;
		}
		
		PostRequest request = createRequest();
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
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
		Register rter = new Register();
		try {
			// Unlike the upload tasks, there is no empty-body shortcut here: the body always goes
			// to Register.fromJson. A JSONException leaves isSuccess false, so the task then
			// aborts.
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
	
	
	private PostRequest createRequest(){
		String url = hostValue_Sec + "user/login";
		// The map's email entry is sent to the server as the account_id form field.
		String account_id = param.get("email");
		String password = param.get("password");
		PostRequest pRerequest = new PostRequest(6, url);
		pRerequest.setParams("account_id", account_id);
		pRerequest.setParams("password", password);
		return pRerequest;
	}

}
