/*
 * Fetches stickies that match a given sticky, in pages of 30, and parses them into an
 * AllInviteList without setting any filter flag. exeBackground sends the GET built by
 * createRequest and branches on the error code. A cancel only releases the sender, other
 * non-negative codes abort the task, and negative codes are parsed. The task returns true only
 * when fromJson succeeds.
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

public class AllMatchFitRequest extends BaseTask {
    
    
    public AllMatchFitRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 49, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_load_ing));
    }

    @Override
    protected boolean exeBackground() {
        Context context = ctx.get();
        if (context != null) {
            GetRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // The cancel branch ends quietly with false. Only the other non-negative codes call
            // noticeTaskAbort.
            if (response.getErrorCode() >= 0 && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                sender.destroy();
            } else if (response.getErrorCode() >= 0) {
                sender.destroy();
                noticeTaskAbort();
            } else {
                AllInviteList albumList = new AllInviteList();
                boolean success = false;
                try {
                	success = albumList.fromJson(response.getBody());
                } catch (JSONException e) {
                    success = false;
                }
                // Set before checking success, so a failed parse still leaves whatever fromJson
                // filled in.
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

    /**
     * 根据sticky 邀约进行匹配的接口
     */
    private GetRequest createRequest() {
        String url = hostValue_Sec + "stickies/similar"; 
        String stickyID = param.get("stickyID");
        String offset = param.get("offset");
        // The stickyID is appended raw and always comes first, so it carries the "?" that the
        // later "&" parts rely on.
        url += "?sid="+stickyID;
        // The offset is skipped when it is empty or the literal text "null". For example, sid "7"
        // with no offset gives "?sid=7&size=30".
        if(!TextUtils.isEmpty(offset)&&!"null".equals(offset)) {
        	 url += "&offset="+offset;
        }
        url+="&size="+"30";
        url = url.trim();
        return new GetRequest(49, url);
    }
}
