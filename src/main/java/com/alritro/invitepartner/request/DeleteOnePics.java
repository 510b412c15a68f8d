/*
 * Deletes one of the user's photos through user/delete_photo and parses the reply into a
 * CommonResult. BaseTask receives task code 273, which the PostRequest also carries. exeBackground
 * sends synchronously and stores the parsed object in result. It returns true only when fromJson
 * reports success. Send errors call noticeTaskAbort, except for ERR_NET_CANCEL, and parse failures
 * pass ERR_CODE_RESPONSE_STATUS_WRONG.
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
 * 删除单张图片
 * 
 *
 */
public class DeleteOnePics extends BaseTask {

    public DeleteOnePics(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 273, showLoadingDialog, param, context.getResources().getString(
                R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        // A missing Context skips the network call and returns false silently.
        Context context = ctx.get();
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // A code of zero or more is treated as a failed send, and only a negative code leads
            // to parsing.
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
                // result is set whether or not parsing succeeded, before the sender is released.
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
        String url = hostValue_Sec + "user/delete_photo";
        String token = param.get("token");
        // The photo is named by the map key id, which is sent unchanged.
        String id = param.get("id");
        PostRequest pRerequest = new PostRequest(273, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("id", id);
        return pRerequest;
    }

}
