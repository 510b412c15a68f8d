/*
 * Fetches hot locations with a parameterless GET and parses them into a CateGoryData stored in
 * result. exeBackground sends the request and branches on the error code: a cancel only releases
 * the sender, other non-negative codes abort the task, and negative codes are parsed. The task
 * returns true only when fromJson succeeds. No loading dialog is shown.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.data.CateGoryData;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class CateGoryRequest extends BaseTask{

	public CateGoryRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The showLoadingDialog argument is not forwarded. The base task always gets false and a
		// null loading message, and id 48 matches the one used in createRequest.
		super(context, 48, false, param, null);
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
	            	CateGoryData pers = new CateGoryData();
	                boolean success = false;
	                try {
	                	success = pers.fromJson(response.getBody());
	                } catch (JSONException e) {
	                    success = false;
	                }
	                // Assigned before the success check, so a failed parse leaves a partly filled
	                // object in result.
	                result= pers;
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
	        // No query is added and param is never read, so every call requests the same URL.
	        String url = hostValue_Sec + "stickies/hot_location"; 
	        return new GetRequest(48, url);
	    }

}
