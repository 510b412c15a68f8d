/*
 * Deletes one meeting through meet/remove and parses the server reply into a CommonResult. The
 * constructor gives BaseTask task code 1028, and createRequest reuses it for the PostRequest.
 * exeBackground sends synchronously and stores the parsed object in result. It returns true only
 * when the body parses. A non-cancel send error calls noticeTaskAbort(), and a parse failure calls
 * noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG).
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
 * 删除一个约会
 * 
 */
public class DeleteOnePlan extends BaseTask {

    public DeleteOnePlan(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 1028, showLoadingDialog, param, context.getResources().getString(
                R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        // If there is no Context, no request is made and false is returned without an abort
        // notice.
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // A non-negative code stops here. ERR_NET_CANCEL only destroys the sender, and other
            // codes also abort.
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
                // The CommonResult is kept in result even when fromJson fails.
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
        String url = hostValue_Sec + "meet/remove";
        String token = param.get("token");
        // The meeting is chosen by the map key id.
        String id = param.get("id");
        PostRequest pRerequest = new PostRequest(1028, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("id", id);
        return pRerequest;
    }

}
