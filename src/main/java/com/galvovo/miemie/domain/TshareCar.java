/*
 * A mutable record of one shared car's identity, lease totals and live state, with getters,
 * setters, equals, hashCode and toString generated by Lombok's @Data.
 */
package com.galvovo.miemie.domain;

import java.util.List;

import lombok.Data;

@Data
public class TshareCar {
    private String id;
    private String carNumber;
    private String storeId;
    private String carPlateNumber;
    private String carColor;
    private String carBrand;
    private String carModel;
    private Long carRegisterDate;
    private String carPic;
    private Double maxMileage;
    private Double money;
    private String status;
    private Long yearCheck;
    private String insuranceStatus;
    /**
     * Primitive long, so it reads 0 when never set, while the boxed Long and Double fields read
     * null.
     */
    private long leaseTotalTime;
    private Double leaseTotalMileage;
    private String ownerId;
    private String charging;
    private String chargingPile;
    private Double battery;
    private Double available;
    private List<Double> location;
    private Double speed;
    private Double direction;
    private String errCode;
    private String launchingStatus;
    private String carDoorStatus;
    private Double totalDistance;

}
