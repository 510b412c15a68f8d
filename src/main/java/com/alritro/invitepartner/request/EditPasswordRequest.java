/*
 * Changes the user's password through user/change_pass and parses the reply into an EditPW. The
 * constructor gives BaseTask task code 21, which createRequest reuses. exeBackground sends the
 * token, old and new password synchronously and stores the parsed EditPW in result. It returns
 * true only when fromJson succeeds. Send errors other than ERR_NET_CANCEL call noticeTaskAbort,
 * and parse failures call it with ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.EditPW;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 更新用户密码
 */
public class EditPasswordRequest extends BaseTask {

	public EditPasswordRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 21, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        // A missing Context skips the request and returns false without an abort notice.
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            BaseResponse response = sender.send(request);
            // Non-negative codes end the task without parsing, and a cancel only destroys the
            // sender.
            if (response.getErrorCode() >= 0) {
                if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
                    sender.destroy();
                } else {
                    sender.destroy();
                    noticeTaskAbort();
                }
            } else {
                EditPW rter = new EditPW();
                boolean success = false;
                try {
                    success = rter.fromJson(response.getBody());
                } catch (JSONException e) {
                    // an unparsable body leaves success false
                }
                // result holds the EditPW even when fromJson did not succeed.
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
        String url = hostValue_Sec + "user/change_pass";
        String token = param.get("token");
        String newpass = param.get("newpass");
        String oldpass = param.get("oldpass");
       
        PostRequest pRerequest = new PostRequest(21, url);
        pRerequest.setParams("token", token);
        // Unlike EditNickRequest, every field is sent without an emptiness check.
        pRerequest.setParams("newpass", newpass);
        pRerequest.setParams("oldpass", oldpass);
        return pRerequest;
    }
}
