/*
 * Fetches one page of stickies with a synchronous GET and turns the body into an AllInviteList,
 * which is stored in result. exeBackground builds the URL through createRequest, sends it, and
 * branches on the response error code. A cancel only releases the sender, any other non-negative
 * code aborts the task, and a negative code leads to parsing. createRequest also fills isAll, and
 * the parse step reads it afterwards, so createRequest must run before parsing.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllInviteList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * Loads one page of stickies, 30 per page, into an AllInviteList. An isAll value of "2" sets the
 * list's filterExpired flag before parsing.
 */
public class AllInviteListRequest extends BaseTask {
    
    /**
     * Set only by createRequest from param, so it stays null until the request has been built. Any
     * value other than "2" leaves filtering off.
     */
    private String isAll;
        
    public AllInviteListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 1, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_load_ing));
    }

    @Override
    protected boolean exeBackground() {
        Context context = ctx.get();
        if (context != null) {
            GetRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // The cancel case returns false without calling noticeTaskAbort, while every other
            // non-negative code does call it.
            if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                sender.destroy();
            } else if (response.getErrorCode() >= 0) {
                sender.destroy();
                noticeTaskAbort();
            } else {
                AllInviteList albumList = new AllInviteList();
                boolean success = false;
                try {
                	 // setFilterExpired is called before fromJson so that parsing sees the flag.
                	 if (isAll != null && "2".equals(isAll)) {
                		 albumList.setFilterExpired(true);
                	 }
                	 success = albumList.fromJson(response.getBody());
                } catch (JSONException e) {
                    success = false;
                }
                // Assigned before the success check, so a failed parse still leaves the partly
                // filled list in result when the task aborts.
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
        String url = hostValue_Sec;
        String offset = param.get("offset");
        String token = param.get("token");
        isAll = param.get("isAll");
        String size = "30";
        // For offset "60" and token "abc" this gives hostValue_Sec followed by
        // "stickies?offset=60&size=30&token=abc". The offset is appended exactly as the caller
        // stored it.
        url += "stickies?offset=" + offset + "&size=" + size;
        if (!TextUtils.isEmpty(token)) {
        	url += "&token=" + token;
        }
        url = url.trim();
        return new GetRequest(1, url);
    }
}
