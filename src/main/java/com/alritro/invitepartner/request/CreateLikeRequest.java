/*
 * Sends a like or unlike for one item to the sticker/user_like endpoint and parses the reply into
 * a UserLike. The constructor passes BaseTask the task code 16, the dialog flag, the caller's map
 * and a loading text. exeBackground then builds a PostRequest from that map, sends it
 * synchronously and stores the parsed object in result. It returns true only when a reply body was
 * parsed by fromJson. It calls noticeTaskAbort on failure, except when no Context is available or
 * the send reports ERR_NET_CANCEL.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.UserLike;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 创建点赞
 * 
 *
 */
public class CreateLikeRequest extends BaseTask {

    /**
     * The Context must be non-null here, because its resources supply the loading text before
     * BaseTask is constructed.
     */
    public CreateLikeRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 16, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // A non-negative error code means the send failed, so only a negative code reaches
            // body parsing.
            if (response.getErrorCode() >= 0) {
                // A cancelled send is released without noticeTaskAbort, so cancellation ends
                // quietly and ret stays false.
                if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                    sender.destroy();
                } else {
                    sender.destroy();
                    noticeTaskAbort();
                }
            } else {
                UserLike uLike = new UserLike();
                boolean success = false;
                try {
                    success = uLike.fromJson(response.getBody());
                } catch (JSONException e) {
                    // an unparsable body leaves success false
                }
                // result is assigned before the success check, so it holds the UserLike whether or
                // not parsing succeeded.
                result = uLike;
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
        String url = hostValue_Sec + "sticker/user_like";
        String token = param.get("token");
        // The map key like is sent under the name is_like, and token and id keep their names.
        String like = param.get("like");
        String id = param.get("id");
        PostRequest pRerequest = new PostRequest(16, url);
        pRerequest.setParams("token", token);
        pRerequest.setParams("is_like", like);
        pRerequest.setParams("id", id);
        return pRerequest;
    }
}
