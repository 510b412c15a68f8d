/*
 * Serves as the common base for the request tasks. It holds the Context weakly, along with an
 * optional loading dialog, the parameter map and the result, and it hooks into the AsyncBaseTask
 * lifecycle. taskStart shows the dialog before the work begins. taskAbort and taskDone dismiss it
 * and forward to callBack. Subclasses implement exeBackground, read their inputs from param, and
 * set result for taskDone to deliver.
 */
package com.alritro.invitepartner.request.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import cn.alritro.net.task.AsyncBaseTask;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.utils.MyDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseTask extends AsyncBaseTask {

	public static final int ERR_CODE_RESPONSE_STATUS_WRONG = 1;
	public static final int ERR_CODE_LOGIN_NO_ACC_DATA = 2;
	public static final int ERR_CODE_LOCATION_FAILED = 3;

	/**
	 * Subclasses append a relative path such as user/login to this prefix to build each endpoint
	 * URL.
	 */
	public static String hostValue_Sec ="https://app.example/api/v1/";

	/**
	 * A weak reference keeps the task from holding the Context alive. Once it is cleared,
	 * exeBackground returns false and the dialog is no longer dismissed.
	 */
	protected WeakReference<Context> ctx;
	protected boolean showLoadingDialog;
	protected MyDialog loadingDialog;
	protected Object result;
	protected Map<String, String> param;
	protected String showMess = "";

	public BaseTask(Context context, int taskCode, boolean showLoadingDialog,Map<String, String> param,String showMess) {
		super(taskCode);
		// The dialog is created even when showLoadingDialog is false, so setLoadDialog can switch
		// it on later.
		loadingDialog = new MyDialog(context,R.layout.dialog_progress_bar, R.style.Theme_dialog);
		this.showLoadingDialog = showLoadingDialog;
		ctx = new WeakReference<Context>(context);
		this.param = param;
		this.showMess = showMess;
	}

	@Override
	public void taskStart() {
		if (showLoadingDialog) {
			try {
				loadingDialog.show();
				TextView mMessage = (TextView) loadingDialog.findViewById(R.id.whatv);
				mMessage.setText(showMess);
			} catch (Exception e) {
				// A failure to show the dialog or set its text is only logged, so the task still
				// starts.
				Log.e("", "" + e.toString());
			}
		}
		super.taskStart();
	}

	@Override
	public void taskAbort() {
		if (showLoadingDialog) {
			if (ctx.get() != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		if (callBack != null) {
			callBack.onTaskAbort(getTaskCode(), abortErrCode, abortErrData);
		}
	}

	@Override
	public void taskDone() {
		if (showLoadingDialog) {
			if (ctx.get() != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		if (callBack != null) {
			// The result is passed as stored, and it may be null if the subclass never set it.
			callBack.onTaskDone(taskCode, result);
		}
	}

	public void resetParam(Map<String, String> param, boolean showLoadingDialog) {
		// The previous map is emptied in place, so a caller still holding it sees it cleared.
		if (this.param != null) {
			this.param.clear();
		}
		this.param = param;
		this.showLoadingDialog = showLoadingDialog;
	}

	public void setLoadDialog(boolean isShowLoad) {
		// Dismissing first keeps a visible dialog from being left open once the flag turns false.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		this.showLoadingDialog = isShowLoad;
	}

	public Object getResult() {
		return result;
	}

}
