/*
 * Lombok @Data generates the accessors; transient keeps overlay out of Java serialization and
 * Gson's default mapping.
 */
package com.galvovo.miemie.travel.module;

import com.baidu.mapapi.map.Overlay;

import lombok.Data;

/**
 * 地图上的一辆车：位置、车头方向和画出的覆盖物
 */
@Data
public class CarPointInfo {
    private double latitude;
    private double longitude;
    private float direction;
    private String nikename;
    private String username;
    private transient Overlay overlay;
}
