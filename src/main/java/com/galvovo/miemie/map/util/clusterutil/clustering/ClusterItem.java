/*
 * Supplies what clustering needs from each marker: its coordinate and the icon to draw.
 */
package com.galvovo.miemie.map.util.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图上可聚合的标记点
 */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
