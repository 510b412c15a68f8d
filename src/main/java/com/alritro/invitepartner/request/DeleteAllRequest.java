/*
 * Deletes all already-read system messages through message/readed_delete and parses the reply into
 * a CommonResult. The constructor gives BaseTask task code 38 with the caller's map. exeBackground
 * sends a token-only PostRequest synchronously and stores the parsed result. It returns true only
 * when the body parses. Transport errors other than ERR_NET_CANCEL call noticeTaskAbort, and a
 * missing Context returns false with no call at all.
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
 * 删除所有的系统消息
 */
public class DeleteAllRequest extends BaseTask {

	public DeleteAllRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 38, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }
	
	@Override
    protected boolean exeBackground() {
        boolean ret = false;
        // If ctx yields no Context, nothing is sent, noticeTaskAbort is not called, and the method
        // returns false.
        Context context = ctx.get();
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // Error codes of zero or above are failures, and the body is read only on a negative
            // code.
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
                result = commonResult;
                // The sender is destroyed on each branch where it was obtained, after result has
                // been stored.
                sender.destroy();
                if (!success) {
                    // A parse failure uses noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG), unlike the no-argument call made
                    // for error codes.
                    noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }
	
	private PostRequest createRequest() {
        // Only the token is sent, with no id, unlike DeleteOneRequest, which names a single
        // message.
        String url = hostValue_Sec + "message/readed_delete";
        String token = param.get("token");
       
        PostRequest pRerequest = new PostRequest(38, url);
        pRerequest.setParams("token", token);
        return pRerequest;
    }
	
}
