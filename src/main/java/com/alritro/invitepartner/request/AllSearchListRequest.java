/*
 * Runs a filtered match search and parses the reply into an AllSearchList stored in result.
 * createRequest copies size, offset and the optional order, from, to, date, range and token params
 * into the query. Only from and to are URL-encoded. exeBackground sends the request and sorts the
 * error code: a cancel only releases the sender, other non-negative codes abort the task, and
 * negative codes are parsed. The task returns true only when fromJson succeeds.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class AllSearchListRequest extends BaseTask {
    
    
    public AllSearchListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        // The id 769 is shared with the GetRequest built in createRequest.
        super(context, 769, showLoadingDialog, param, context.getResources()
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
                AllSearchList albumList = new AllSearchList();
                boolean success = false;
                try {
                	success = albumList.fromJson(response.getBody());
                } catch (JSONException e) {
                    success = false;
                }
                // Set even when parsing fails, so result can hold partial data while an abort is
                // reported.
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
        String url = hostValue_Sec + "match"; 
        String offset = param.get("offset");
        String size = param.get("size");
        String order = param.get("order");
        String token = param.get("token");
        String from = param.get("from");
        String date = param.get("date");
        String range = param.get("range");
        String to = param.get("to");
        
        // Size and offset are appended on every call, whatever the caller put in param. They come
        // first so that every later part can start with "&".
        url += "?size="+size+"&offset="+offset;
        // Logs the offset at error level each time a URL is built.
        Log.e("", " req offset - " + offset);
        
        // The order value goes in unencoded.
        if(!TextUtils.isEmpty(order)) {
        	url+="&order="+order;
        } 
        try {
        	// from and to are URL-encoded because they may hold free text. For example, from "a b"
        	// becomes "&from=a+b".
        	if(!TextUtils.isEmpty(from)) url += "&from="+URLEncoder.encode(from,"UTF-8");
        	if(!TextUtils.isEmpty(to)) url += "&to="+URLEncoder.encode(to, "UTF-8");
		} catch (UnsupportedEncodingException e1) {}
        // The range is sent only alongside a non-empty date, and it is appended whenever date is
        // present, as stored in param.
        if(!TextUtils.isEmpty(date)) {
        	url += "&date="+date+"&range="+range;
        }
        // The token is appended last and unencoded, only when it is non-empty.
        if(!TextUtils.isEmpty(token))
        url+="&token="+token;
        
        
        url = url.trim();
        return new GetRequest(769, url);
    }
}
