package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for Baidu Map SDK 2.x's MapController: moves and zooms its MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint center) {
		mapView.moveTo(center, mapView.getZoomLevel());
	}

	public void setZoom(int zoom) {
		mapView.moveTo(mapView.getMapCenter(), zoom);
	}

	public void enableClick(boolean enable) {
		mapView.clickable = enable;
	}
}
