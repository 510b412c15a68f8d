/*
 * A BaseTask subclass that passes the context and params up with fixed remaining arguments and
 * whose background step simply returns true.
 */
package com.alritro.invitepartner.request;

import android.content.Context;

import com.alritro.invitepartner.request.utils.BaseTask;

import java.util.Map;

public class PersonnalRequest extends BaseTask {

	public PersonnalRequest(Context context, boolean showLoading, Map<String, String> params) {
		super(context, 5, false, params, null);
	}
	
	@Override
	protected boolean exeBackground(){
		return true;
	}

}
