/*
 * Deletes a single system message through message/delete and parses the reply into a CommonResult.
 * BaseTask gets task code 37, which the PostRequest also carries. exeBackground sends
 * synchronously and stores the parsed object in result. It returns true only when the body parses.
 * Send errors other than ERR_NET_CANCEL call noticeTaskAbort, and parse failures call it with
 * ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 删除一条系统消息
 */
public class DeleteOneRequest extends BaseTask {

	public DeleteOneRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 37, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }
	
	@Override
    protected boolean exeBackground() {
        boolean ret = false;
        // An absent Context ends the task with false and no abort notice.
        Context context = ctx.get();
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // Error codes at or above zero mean the send failed, and parsing runs only on negative
            // codes.
            if (response.getErrorCode() >= 0) {
                if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                    sender.destroy();
                } else {
                    sender.destroy();
                    noticeTaskAbort();
                }
            } else {
                CommonResult commonResult = new CommonResult();
                boolean success = false;
                try {
                    success = commonResult.fromJson(response.getBody());
                } catch (JSONException e) {
                    // an unparsable body leaves success false
                }
                // Stored before the success check, so result is set on both parse outcomes.
                result = commonResult;
                sender.destroy();
                if (!success) {
                    noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }
	
	private PostRequest createRequest() {
        String url = hostValue_Sec + "message/delete";
        String token = param.get("token");
        // The message is named by id, while DeleteAllRequest sends no id.
        String id = param.get("id");
        PostRequest pRerequest = new PostRequest(37, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("id", id);
        return pRerequest;
    }
}
