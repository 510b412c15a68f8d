package com.baidu.mapapi.map;

/** Stand-in for Baidu Map SDK 2.x's MapPoi; the stand-in map has no points of interest to click. */
public class MapPoi {
}
