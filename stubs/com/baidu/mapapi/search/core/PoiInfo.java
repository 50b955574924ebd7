// Stand-in for the Baidu Map SDK's PoiInfo: a place name in a reverse geocode answer.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
