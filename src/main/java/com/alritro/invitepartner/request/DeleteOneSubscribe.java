/*
 * Removes one channel subscription by location through subscribe/remove_location and parses the
 * reply into a CommonResult. BaseTask receives task code 295, which is reused for the PostRequest.
 * exeBackground sends synchronously and returns true only when fromJson succeeds. Non-cancel send
 * errors and parse failures call noticeTaskAbort, with ERR_CODE_RESPONSE_STATUS_WRONG for the
 * parse case.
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
 * 删除一项频道订阅
 * 
 */
public class DeleteOneSubscribe extends BaseTask
{

	public DeleteOneSubscribe(Context context, boolean showLoadingDialog, Map<String, String> param)
	{
		super(context, 295, showLoadingDialog, param, context.getResources().getString(R.string.loading_sent_ing));
	}

	@Override
	protected boolean exeBackground()
	{
		boolean ret = false;
		Context context = ctx.get();
		// No Context means no request, and false is returned without an abort notice.
		if (null == context)
		{}
		else
		{
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse response = sender.send(request);
			// A code of zero or above skips parsing, and only codes other than ERR_NET_CANCEL
			// abort.
			if (response.getErrorCode() >= 0)
			{
				if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL)
				{
					sender.destroy();
				}
				else
				{
					sender.destroy();
					noticeTaskAbort();
				}
			}
			else
			{
				CommonResult commonResult = new CommonResult();
				boolean success = false;
				try
				{
					success = commonResult.fromJson(response.getBody());
				}
				catch (JSONException e)
				{
					// an unparsable body leaves success false
				}
				result = commonResult;
				sender.destroy();
				// The brace-less if applies only to the noticeTaskAbort line beneath it.
				if (!success)
					noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
				else
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	private PostRequest createRequest()
	{
		String url = hostValue_Sec + "subscribe/remove_location";
		String token = param.get("token");
		// The subscription is chosen by the map key location, sent under the same name.
		String location = param.get("location");
		PostRequest pRerequest = new PostRequest(295, url);
		pRerequest.setParams("token", token);
		pRerequest.setParams("location", location);
		return pRerequest;
	}

}
