/*
 * Plain data holder for a store and its car lists; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.galvovo.miemie.domain;

import java.util.List;

import lombok.Data;

@Data
public class TshareStore {
    private String id;
    private String storeName;
    private String address;
    private List<Double> location;
    private Double maxDistance;
    /**
     * Primitive int, so an unset value reads as 0 rather than null.
     */
    private int maxSeat;
    private String status;
    private String groupId;
    private Double backMoney;
    private String note;
    private List<String> carList;
    private List<String> usableCarList;
    /**
     * Boxed Integer, unlike maxSeat, so it stays null until set.
     */
    private Integer usableSeat;
    private String backNeedCharging;
}
