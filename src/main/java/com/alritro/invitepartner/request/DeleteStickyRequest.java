/*
 * Deletes one sticky note through sticker/delete, with a reason, and parses the reply into a
 * CommonResult. The constructor passes BaseTask task code 24, which the PostRequest reuses.
 * exeBackground sends synchronously and stores the parsed object in result. It returns true only
 * when the body parses. Send errors other than ERR_NET_CANCEL call noticeTaskAbort, and parse
 * failures call it with ERR_CODE_RESPONSE_STATUS_WRONG.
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
 * 删除留言板贴纸
 * 
 *
 */
public class DeleteStickyRequest extends BaseTask {

    public DeleteStickyRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 24, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        // When no Context is available the task returns false without sending or aborting.
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // Non-negative codes are send failures, and the sender is released on both
            // sub-branches.
            if (response.getErrorCode() >= 0) {
                if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                    sender.destroy();
                } else {
                    sender.destroy();
                    noticeTaskAbort();
                }
            } else {
                CommonResult rter = new CommonResult();
                boolean success = false;
                try {
                    success = rter.fromJson(response.getBody());
                } catch (JSONException e) {
                    // an unparsable body leaves success false
                }
                // result holds the CommonResult regardless of the parse outcome.
                result = rter;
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
        String url = hostValue_Sec + "sticker/delete";
        String token = param.get("token");
        // The map key stickyid is sent under the name sid, and reason keeps its name.
        String id = param.get("stickyid");
        String reason = param.get("reason");
        PostRequest pRerequest = new PostRequest(24, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("sid", id);
        pRerequest.setParams("reason", reason);
        return pRerequest;
    }

}
