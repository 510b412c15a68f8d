package com.baidu.mapapi.map;

/** Stand-in for Baidu Map SDK 2.x's Overlay, the base of what MapView.getOverlays() holds. */
public class Overlay {
}
