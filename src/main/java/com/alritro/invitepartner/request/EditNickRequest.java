/*
 * Updates the user's profile through user/edit, sending the token plus whichever of nickname, sex
 * and remark the caller supplied. The reply is parsed into a CommonResult. BaseTask gets task code
 * 20, which the PostRequest reuses. exeBackground sends synchronously and returns true only when
 * fromJson succeeds. Send errors other than ERR_NET_CANCEL call noticeTaskAbort, and parse
 * failures call it with ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.text.TextUtils;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.PostRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 编辑用户昵称及多项内容
 */
public class EditNickRequest extends BaseTask {

	public EditNickRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 20, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        boolean ret = false;
        Context context = ctx.get();
        // With no Context nothing is sent and false is returned with no abort notice.
        if (null == context) {
        } else {
            PostRequest request = createRequest();
            SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
            // A null sender is handled like a missing Context: no request, no abort, and a false
            // result.
            if(sender!=null){
            	BaseResponse response = sender.send(request);
                // A code of zero or above means the send failed, and only a negative code leads to
                // parsing.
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
                    // Set before the success test, so result carries the CommonResult on both
                    // outcomes.
                    result = rter;
                    sender.destroy();
                    if (!success) {
                        noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

	private PostRequest createRequest() {
        String url = hostValue_Sec + "user/edit";
        String token = param.get("token");
        String nickname = param.get("nickname");
        String sex = param.get("sex");
        String remark = param.get("remark");
       
        PostRequest pRerequest = new PostRequest(20, url);
        // The token is sent unconditionally, while the other fields are optional.
        pRerequest.setParams("token", token);
        // TextUtils.isEmpty is true for both null and an empty string, so a missing or blank field
        // is left out of the request. For example, a map with only token and sex sends just those
        // two fields.
        if (!TextUtils.isEmpty(nickname))
        	pRerequest.setParams("nickname", nickname);
        if (!TextUtils.isEmpty(sex))
        	pRerequest.setParams("sex", sex);
        if (!TextUtils.isEmpty(remark))
        	pRerequest.setParams("remark", remark);
        
       
        return pRerequest;
    }
}
