/*
 * Builds custom-layout toasts with a success or failure icon, reusing one shared Toast instance
 * across calls. Each makeText call inflates a fresh view, sets the text, centres the toast
 * vertically and sets its duration; callers still have to show the returned toast.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alritro.invitepartner.R;

public class CustomToastUtils extends Toast {
	
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	private static String tS = "TOASTsTRING";
	
	private static Toast result;

	public CustomToastUtils(Context context) {
		super(context);
	}

	/**
	 * Returns the shared toast, which is null until makeText has run once.
	 */
	public static Toast getT(){
		return result;
	}

	public static synchronized Toast makeText(Context context, int toastIconId,
			CharSequence text, int duration) {
		
		
		int resbg ; 
		// Only the failure icon id selects the "no" background; any other id gets the "yes"
		// background.
		if(toastIconId == R.drawable.failtoast){
			resbg = R.drawable.toast_no;
		}else{
			resbg = R.drawable.toast_yes;
		}
		
		// The shared static toast is created from the application context, so it does not keep an
		// activity alive.
		if (result == null) {
			result = new CustomToastUtils(context.getApplicationContext());
		}
		LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.customtoast, null,false);

		final TextView tv = (TextView) v.findViewById(R.id.toasttextview);
		ImageView imag = (ImageView)v.findViewById(R.id.toastimage);
		imag.setBackgroundResource(resbg);

		tv.setText(text);
		result.setView(v);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);
		
		return result;
	}

	public static Toast makeText(Context context, int iconResId, int strResId,
			int duration) {
		String text = context.getResources().getString(strResId);
		return makeText(context, iconResId, text, duration);
	}


	
}
