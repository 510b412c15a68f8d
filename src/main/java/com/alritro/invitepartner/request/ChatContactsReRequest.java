/*
 * Searches users by name, 30 per page, and parses the matches into a ChatContacts4SearchList
 * stored in result. exeBackground sends the GET from createRequest and sorts the error code: a
 * cancel only releases the sender, other non-negative codes abort the task, and negative codes are
 * parsed. The task returns true only when fromJson succeeds. The keyword is the only value that is
 * URL-encoded.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.ChatContacts4SearchList;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class ChatContactsReRequest extends BaseTask {

	public ChatContactsReRequest(Context context,
			boolean showLoadingDialog, Map<String, String> param) {
		// The id 275 passed here is also given to GetRequest in createRequest.
		super(context, 275, showLoadingDialog,
				param, context.getResources().getString(
						R.string.loading_load_ing));
	}
	
	@Override
    protected boolean exeBackground() {
        Context context = ctx.get();
        if (context != null) {
            GetRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender
                    .normalSender(context);
            BaseResponse response = sender.send(request);
            if (response.getErrorCode() >= 0
                    && response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                sender.destroy();
            } else if (response.getErrorCode() >= 0) {
                sender.destroy();
                noticeTaskAbort();
            } else {
            	ChatContacts4SearchList albumList = new ChatContacts4SearchList();
                boolean success = false;
                try {
                    success = albumList.fromJson(response.getBody());
                } catch (JSONException e) {
                    success = false;
                }
                // Published even when parsing fails, so result may be partial when the abort is
                // signalled.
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
	        String url = hostValue_Sec + "user/search"; 
	        String offset = param.get("offset");
	        String token = param.get("token");
	        String keyword = param.get("keyword");
	        String size = "30";
	        // Size always leads the query and carries the "?", so each optional part after it
	        // starts with "&".
	        url += "?size="+size;
	        // The keyword is sent as the name parameter and left out when empty. Keyword "a b"
	        // becomes "&name=a+b".
	        if(!TextUtils.isEmpty(keyword)) {
	        	 try {
					url += "&name="+URLEncoder.encode(keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
	        }
	        // The offset is skipped when it is empty or the literal text "null". With offset "30"
	        // and token "t" the URL ends "?size=30&name=...&offset=30&token=t".
	        if(!TextUtils.isEmpty(offset)&&!"null".equals(offset)) {
	        	url+= "&offset="+offset;
			}
	        if(!TextUtils.isEmpty(token)) {
	        	url+= "&token="+token;
	        }
	        url = url.trim();
	        return new GetRequest(275, url);
    }

}
