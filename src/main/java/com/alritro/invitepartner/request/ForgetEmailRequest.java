/*
 * Task registered with BaseTask under id 48 with the request-loading text; exeBackground sends
 * nothing, sets no result here and returns true.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

/**
 * 
 * 忘记邮箱
 */
public class ForgetEmailRequest extends BaseTask {

	public ForgetEmailRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 48, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_request));
	}

	@Override
	protected boolean exeBackground() {
		return true;
	}

}
