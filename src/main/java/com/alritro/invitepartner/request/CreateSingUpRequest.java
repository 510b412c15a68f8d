/*
 * Defines the sign-up task with task code 22 and the standard loading text; its background step
 * returns true without building or sending any request.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

/**
 * 注册账号
 */
public class CreateSingUpRequest extends BaseTask {

	public CreateSingUpRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
        super(context, 22, showLoadingDialog, param, context.getResources()
                .getString(R.string.loading_sent_ing));
    }

    @Override
    protected boolean exeBackground() {
        return true;
    }
}
