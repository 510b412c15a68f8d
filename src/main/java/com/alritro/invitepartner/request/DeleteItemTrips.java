/*
 * Removes one trip through trip/remove and parses the reply into a CommonResult. The constructor
 * passes BaseTask task code 2321, which createRequest reuses for the PostRequest. exeBackground
 * sends synchronously and stores the parsed object in result. It returns true only when the reply
 * body parses. A failed send calls noticeTaskAbort unless its code is ERR_NET_CANCEL, and a parse
 * failure calls it with ERR_CODE_RESPONSE_STATUS_WRONG.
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
 * 删除一个行程
 * 
 */
public class DeleteItemTrips extends BaseTask {

    public DeleteItemTrips(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 2321, showLoadingDialog, param, context.getResources().getString(
                R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        // With no Context the task skips the request and returns false without aborting.
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // Non-negative codes mean no usable body, and the sender is destroyed on both
            // sub-branches.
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
                // Assigned before the success test, so callers see the CommonResult on both
                // outcomes.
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
        String url = hostValue_Sec + "trip/remove";
        String token = param.get("token");
        // The trip is identified by the map key tid, sent under the same name.
        String tid = param.get("tid");
        PostRequest pRerequest = new PostRequest(2321, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("tid", tid);
        return pRerequest;
    }

}
