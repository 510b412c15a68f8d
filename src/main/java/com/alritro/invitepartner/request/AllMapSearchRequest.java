/*
 * Looks up records for a location string, 30 at a time from a caller-given offset, and parses them
 * into an AllMapSearchList stored in result. exeBackground sends the GET from createRequest and
 * sorts the error code three ways: a cancel only releases the sender, other non-negative codes
 * abort the task, and negative codes go on to parsing. The location is the only URL-encoded value.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllMapSearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class AllMapSearchRequest extends BaseTask {

	public AllMapSearchRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 290 here matches the one passed to GetRequest in createRequest.
		super(context, 290, showLoadingDialog, param, context.getResources().getString(R.string.loading_load_ing));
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
	            	AllMapSearchList albumList = new AllMapSearchList();
	                boolean success = false;
	                try {
	                	success = albumList.fromJson(response.getBody());
	                } catch (JSONException e) {
	                    success = false;
	                }
	                // The list is published before the success check, so callers may see partial
	                // data alongside an abort.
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
		   String url = "http://partners.example/map/records_for_geo";
		   String offset = param.get("offset");
		   String location = param.get("location");
		   String size = "30";
		   try {
		     // The whole query is added only inside the try block. For location "a b" and offset
		     // "0", the URL ends "?location=a+b&offset=0&size=30", because URLEncoder turns a
		     // space into "+".
		     url += "?location="+ URLEncoder.encode(location, "UTF-8") + "&offset="+offset + "&size="+size;
		   } catch (UnsupportedEncodingException e) {
		   }
		   url = url.trim();
	       return new GetRequest(290, url);
	 }

}
