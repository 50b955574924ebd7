/*
 * Plain data holder for a store group; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.galvovo.miemie.domain;

import java.util.List;

import lombok.Data;

@Data
public class TshareStoreGroup {
    private String id;
    private String storeGroupName;
    private String address;
    private List<Double> location;
    /**
     * Boxed Double, so it stays null until set.
     */
    private Double maxDistance;
    private String status;
    private String cityCode;
    private String note;
}
