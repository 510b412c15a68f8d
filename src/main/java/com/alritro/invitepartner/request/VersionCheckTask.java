/*
 * Asks the server about app versions by issuing a GET to the app_version endpoint under task code
 * 35, with the installed version name in the query. It passes no parameter map, so createRequest
 * takes everything it needs from the Context's package information. The reply is parsed into
 * VersionData and stored as the result. It follows the same pattern as the other tasks: a
 * cancelled send returns false silently, other send errors abort, and a failed parse aborts with
 * ERR_CODE_RESPONSE_STATUS_WRONG.
 */
package com.alritro.invitepartner.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.alritro.net.BaseResponse;
import cn.alritro.net.GetRequest;
import cn.alritro.net.SyncHttpRequestSender;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.VersionData;
import com.alritro.invitepartner.request.utils.BaseTask;

import org.json.JSONException;

public class VersionCheckTask extends BaseTask{
	
	public VersionCheckTask(Context context, boolean showLoadingDialog) {
		super(context, 35, showLoadingDialog,null,
				context.getResources().getString(R.string.loading_load_ing));
	}


	@Override
	protected boolean exeBackground() {
		Context context = ctx.get();
		if(context == null) {
			return false;
		}
		
		GetRequest request = createRequest(context);
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
		if(sender == null){
			return false;
		}
		
		boolean isSuccess = false;
		BaseResponse response = sender.send(request);
		if (response.getErrorCode() >=0) {
			if (response.getErrorCode() == BaseResponse.ERR_NET_CANCEL) {
				sender.destroy();
				return false;
			} else {				
				sender.destroy();
				noticeTaskAbort();
				return false;
			}
		}
		VersionData rter = new VersionData();
		try {
			isSuccess = rter.fromJson(response.getBody());
		} catch (JSONException e) {
			
		}
		result = rter;
		sender.destroy();
		if (! isSuccess) {
			noticeTaskAbort(ERR_CODE_RESPONSE_STATUS_WRONG);
			return false;
		} else {
			return true;
		}
	}
	
	

	private GetRequest createRequest(Context ctx){
		String url = hostValue_Sec + "app_version";
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String verName = packageInfo.versionName;
		// For example, a versionName of 2.3 yields the path
		// app_version?platform=android&version=2.3 after the host prefix.
		url += "?platform=android&version="+verName;
		return new GetRequest(35, url);
	}
}
