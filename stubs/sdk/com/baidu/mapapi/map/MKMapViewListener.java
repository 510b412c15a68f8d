package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for Baidu Map SDK 2.x's MKMapViewListener; MapView calls onMapMoveFinish after a move. */
public interface MKMapViewListener {

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
