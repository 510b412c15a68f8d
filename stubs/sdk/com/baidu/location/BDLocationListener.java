package com.baidu.location;

/** Stand-in for the Baidu Location SDK's BDLocationListener; the stand-in reports no POIs. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	default void onReceivePoi(BDLocation poiLocation) {
	}
}
