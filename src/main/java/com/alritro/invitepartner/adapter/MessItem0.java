/*
 * A FrameLayout row whose constructor ignores its listener and whose update changes nothing, so it
 * stays empty.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alritro.invitepartner.data.Mess;

public class MessItem0 extends FrameLayout {
	public MessItem0(Context context, View.OnClickListener listener) {
		super(context);
	}

	public void update(Mess album, int position, int screenW) {
	}
}
