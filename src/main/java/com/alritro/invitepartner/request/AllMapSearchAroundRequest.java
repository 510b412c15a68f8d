/*
 * Requests map marks inside the bounds given by the sw and ne params and parses the reply into an
 * AllMapGeoList held in result. exeBackground sends the request that createRequest builds, then
 * branches on the error code. A cancel only releases the sender, any other non-negative code
 * aborts the task, and a negative code leads to parsing. The task returns true only when fromJson
 * succeeds. The base URL is a fixed string here and does not use hostValue_Sec.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllMapGeoList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class AllMapSearchAroundRequest extends BaseTask{
	
	public AllMapSearchAroundRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 291 passed to the base task is also given to the GetRequest in createRequest, so
		// keep both in step if it changes.
		super(context, 291, showLoadingDialog, param, context.getResources().getString(R.string.loading_load_ing));
	}
	
	@Override
	   protected boolean exeBackground() {
		   Context context = ctx.get();
	        if (context!=null) {
	            GetRequest request = createRequest();
	            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
	            BaseResponse response = sender.send(request);
	            if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
	                sender.destroy();
	            } else if (response.getErrorCode() >= 0) {
	                sender.destroy();
	                noticeTaskAbort();
	            } else {
	            	AllMapGeoList albumList = new AllMapGeoList();
	                boolean success = false;
	                try {
	                	success = albumList.fromJson(response.getBody());
	                } catch (JSONException e) {
	                    success = false;
	                }
	                // Set even when fromJson fails or throws, so result can hold a partial list
	                // while the task reports an abort.
	                result= albumList;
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
		   String url = "http://dev.partners.example/map/marks_in_bounds";
		   String location1 = param.get("sw");
		   String location2 = param.get("ne");
		   // Both corner values go in unencoded, as supplied. For example, sw "a" and ne "b" yield
		   // "?sw=a&ne=b".
		   url += "?sw="+location1+"&ne=" + location2;
		   url = url.trim();
	       return new GetRequest(291, url);
	 }
}
