/*
 * Holds one realtime status snapshot of a car: charging, battery, range, location, speed,
 * direction, error code, ignition, door lock and total mileage.
 */
package com.galvovo.miemie.domain;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all fields.
 */
@Data
public class TshareCarRealtime {
    private String id;
    private String carId;
    private Long timestamp;
    private String charging;
    private String chargingPile;
    private Double battery;
    private Double available;// 单位：千米
    private List<Double> location;
    private Double speed;
    private Double direction;
    private String errCode;
    private String launchingStatus;//车辆启动状态,0:车辆熄火1:车辆启动
    private String carDoorStatus;//车辆锁门0:车辆解锁 1:车辆上锁
    private Double totalDistance;//车辆总里程
}
