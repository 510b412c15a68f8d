package com.umeng.fb;

import android.content.Context;

/** Stand-in for Umeng's feedback SDK: opens nothing, and counts the calls for tests to read. */
public class UMFeedbackService {

	public static int opened;

	public static void openUmengFeedbackSDK(Context context) {
		opened++;
	}
}
