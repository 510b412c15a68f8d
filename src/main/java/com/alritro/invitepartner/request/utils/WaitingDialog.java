package com.alritro.invitepartner.request.utils;

import android.content.Context;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.utils.MyDialog;

/**
 * The loading dialog with a message, for work that is not a request task. dismiss may be called
 * from any thread.
 */
public class WaitingDialog {

	private MyDialog dialog;

	public void show(Context context, String message) {
		dialog = new MyDialog(context, R.layout.dialog_progress_bar, R.style.Theme_dialog);
		dialog.show();
		((TextView) dialog.findViewById(R.id.whatv)).setText(message);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
