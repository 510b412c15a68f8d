package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu Map SDK 2.x's Projection: converts between the map view's pixels and
 * points, linearly around its centre (MapView.degreesPerPixel at its zoom).
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double e6 = mapView.degreesPerPixel() * 1e6;
		return new GeoPoint((int) (c.getLatitudeE6() - (y - mapView.getHeight() / 2) * e6),
				(int) (c.getLongitudeE6() + (x - mapView.getWidth() / 2) * e6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint c = mapView.getMapCenter();
		double e6 = mapView.degreesPerPixel() * 1e6;
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(mapView.getWidth() / 2 + (point.getLongitudeE6() - c.getLongitudeE6()) / e6),
				(int) Math.round(mapView.getHeight() / 2 - (point.getLatitudeE6() - c.getLatitudeE6()) / e6));
		return out;
	}
}
