/*
 * Task registered with BaseTask under id 34 with the request-loading text; exeBackground sends
 * nothing, sets no result here and returns true.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackRequest extends BaseTask {

	public FeedBackRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 34, showLoadingDialog, param, ctx.getResources()
				.getString(R.string.loading_request));
	}

	@Override
	protected boolean exeBackground() {
		return true;
	}

}
