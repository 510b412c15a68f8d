/*
 * A FrameLayout row whose constructor ignores the listener and size, and whose update ignores all
 * its arguments, leaving it empty.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alritro.invitepartner.data.Mess;
import com.alritro.invitepartner.img.Size;

public class MessItem1 extends FrameLayout {
	public MessItem1(Context context, View.OnClickListener listener, int size) {
		super(context);
	}

	public void update(Mess album, int position, Size[] diskCacheSize, int screenW) {
	}
}
