/*
 * Searches meets by the "at" text and parses the results into an AllPlanSearchList stored in
 * result. createRequest asks for pages of 50, not 30. exeBackground sends the request and branches
 * on the error code: a cancel only releases the sender, other non-negative codes abort the task,
 * and negative codes lead to parsing. The task returns true only on a successful fromJson.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllPlanSearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class AllPlanSearchListRequest extends BaseTask {
    
    
    public AllPlanSearchListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        // The id 1024 is also the id given to GetRequest in createRequest.
        super(context, 1024, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_load_ing));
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
                AllPlanSearchList albumList = new AllPlanSearchList();
                boolean success = false;
                try {
                	success = albumList.fromJson(response.getBody());
                } catch (JSONException e) {
                    success = false;
                }
                // Assigned even on a failed parse, so result may hold partial data when the abort
                // is signalled.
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
    	String url = hostValue_Sec + "meet/search"; 
    	String at = param.get("at");
    	String offset = param.get("offset");
    	// When "at" is empty, no query string is added at all, so the offset is not sent either.
    	// The request then goes to plain "meet/search".
    	if(!TextUtils.isEmpty(at)) {
    		try {
				// Only "at" is URL-encoded. With at "a b" and offset "0", the URL ends
				// "?at=a+b&offset=0&size=50".
				url += "?at="+URLEncoder.encode(at, "UTF-8")+"&offset="+offset+"&size="+"50";
			} catch (UnsupportedEncodingException e) {
			}
    	}
    	url = url.trim();
        return new GetRequest(1024, url);
    }
}
