/*
 * Shows an update prompt built from a VersionData. The message joins the info text, a resource
 * string and maxVer. The update button always appears, and the ignore button only when canIgnore
 * is set. One static instance keeps the soft-referenced context, listener and data from show until
 * the click, and it serves as the dialog's click and cancel listener. Update starts UpdateService
 * with the url extra and calls update(); the other button or a cancel calls cancelUpdate(). Both
 * paths then clear the stored state.
 */
package com.alritro.invitepartner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.UpdateService;
import com.alritro.invitepartner.data.VersionData;

import java.lang.ref.SoftReference;

public class VersionCheckDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener{
	
	/**
	 * Each static show call overwrites these fields, so the latest call's listener and data are
	 * what any open dialog's buttons use.
	 */
	private static VersionCheckDialog instance = new VersionCheckDialog();
	/**
	 * The context can be reclaimed under memory pressure; if it already has been, show() displays
	 * nothing.
	 */
	private SoftReference<Context> ctxReference;
	private OnActionListener onActionListener;
	private VersionData versionData;
	private VersionCheckDialog(){
	}
	
	public static void show(Context ctx, VersionData versionData, OnActionListener onActionListener){
		if(null != instance.ctxReference){
			instance.ctxReference.clear();
		}
		instance.ctxReference = new SoftReference<Context>(ctx);
		instance.onActionListener = onActionListener;
		instance.versionData = versionData;
		instance.show();
	}
	
	private void show(){
		Context ctx = ctxReference.get();
		if(ctx != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			String txt;
			// The ignore button is added only when canIgnore is true.
			if(!versionData.canIgnore)
				txt = new StringBuilder().append(versionData.info).append(ctx.getString(R.string.alert_version_old_must_update)).append(versionData.maxVer).toString();
			else
			    txt = new StringBuilder().append(versionData.info).append(ctx.getString(R.string.alert_last_version)).append(versionData.maxVer).toString();
			
			// Not cancelable, so back presses and outside touches do not dismiss it and a button
			// must be pressed.
			builder.setCancelable(false)
			       .setMessage(txt)
			       .setPositiveButton(R.string.update, this);
			if(versionData.canIgnore)
			   builder.setNegativeButton(R.string.ignore, this);
			builder.show();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Once an earlier answer has cleared the state, the click only dismisses the dialog.
		if(null == ctxReference)
			return;
		Context ctx = ctxReference.get();
		if(which == DialogInterface.BUTTON_POSITIVE){
			Intent it = new Intent(ctx, UpdateService.class);
			it.putExtra("url", versionData.url);
			// The listener is told after the service start is requested. The fields are then
			// cleared so the next show starts fresh.
			ctx.startService(it);
			if(onActionListener != null)
				onActionListener.update();
			if(null != ctxReference)
				ctxReference.clear();
			ctxReference = null;
			onActionListener = null;
			versionData = null;
		}else{
			// Reached by the ignore button, the only other button added.
			actionCancel();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		actionCancel();
	}
	
	/** 取消更新的公共方法 */
	private void actionCancel(){
		if(null != ctxReference)
			ctxReference.clear();
		if(onActionListener != null)
			onActionListener.cancelUpdate();
		ctxReference = null;
		versionData = null;
		onActionListener = null;
	}
	
	public interface OnActionListener{
		public void update();
		public void cancelUpdate();
	}
	
}
