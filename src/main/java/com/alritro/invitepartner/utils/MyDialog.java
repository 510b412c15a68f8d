package com.alritro.invitepartner.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the given layout and theme.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
