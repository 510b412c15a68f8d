package com.baidu.mapapi;

/** Stand-in for Baidu Map SDK 2.x's MKGeneralListener; the stand-in map never reports errors. */
public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
