package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for Baidu Map SDK 2.x's ItemizedOverlay: a list of markers that MapView draws. A tap
 * on a marker reaches onTap(index); elsewhere onTap(point, map).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	final Drawable defaultMarker;
	final MapView mapView;
	final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	/** A copy of the markers, in the order they were added. */
	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(items);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
