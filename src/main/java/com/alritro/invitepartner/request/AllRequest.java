/*
 * Loads the home list of stickies and parses it into an AllSearchList stored in result. The list
 * can be narrowed by a token and by a "before" value. exeBackground sends the GET from
 * createRequest and checks the error code: a cancel only releases the sender, other non-negative
 * codes abort the task, and negative codes are parsed. Either query parameter may be missing, so
 * createRequest picks the separator for "before" from whether a token was added.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllSearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class AllRequest extends BaseTask {
    
    
    public AllRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        // The id 289 here matches the one passed to GetRequest in createRequest.
        super(context, 289, showLoadingDialog, param, context.getResources()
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
                // Published before the success check, so a partial list can remain in result when
                // the task aborts.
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
     * before 参数取自 last_update
     */
    
    private GetRequest createRequest() {
        String url = hostValue_Sec + "stickies/home"; 
        String token = param.get("token");
        String before = param.get("last_update");
        if(!TextUtils.isEmpty(token)) {
        	url+= "?token="+token;
        }
        if(!TextUtils.isEmpty(before)) {
        	// The separator depends on whether the token was added. Token "t" with before "99"
        	// gives "?token=t&before=99", while no token gives "?before=99", and with neither
        	// value the URL has no query.
        	url+= (TextUtils.isEmpty(token) ? "?" : "&") + "before="+before;
        }
        url = url.trim();
        return new GetRequest(289, url);
    }
}
