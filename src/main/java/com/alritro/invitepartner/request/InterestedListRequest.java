/*
 * Task registered with BaseTask under id 1 with the request-loading text; exeBackground sends
 * nothing, sets no result here and simply returns true.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

/**
 * 感兴趣的人列表请求
 * 
 */
public class InterestedListRequest extends BaseTask {

	public InterestedListRequest(Context ctx, boolean showLoadingDialog,
			Map<String, String> param) {
		super(ctx, 1, showLoadingDialog, param, ctx
				.getResources().getString(R.string.loading_request));
	}

	@Override
	protected boolean exeBackground() {
		return true;
	}

}
