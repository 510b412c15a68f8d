package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu Map SDK 2.x's BMapManager (the SDK cannot be had here): it keeps the key it
 * was started with and needs no network or permission check.
 */
public class BMapManager {

	public String key;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		return true;
	}
}
