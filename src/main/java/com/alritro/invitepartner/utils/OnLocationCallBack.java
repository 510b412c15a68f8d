/*
 * Single-method callback that hands one string back to its caller.
 */
package com.alritro.invitepartner.utils;

public interface OnLocationCallBack {
	/** 定位回调处理本地信息 */
	void onCallBack(String str);
}
