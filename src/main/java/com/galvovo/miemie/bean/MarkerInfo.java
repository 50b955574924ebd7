/*
 * Serializable map-marker record with accessors generated by Lombok's @Data. Objects come only
 * from the four-argument constructor, so storeName stays null until its setter is called.
 */
package com.galvovo.miemie.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class MarkerInfo implements Serializable {
    /**
     * 标记类型
     */
    private int type;
    /**
     * 车辆Id
     */
    private String m_id;

    private String storeName;

    /**
     * 车子地址
     */
    private String address;
    /**
     * 车子挡板费用
     */
    private Double backMoney;

    public MarkerInfo(int type, String m_id, String address, Double backMoney) {
        this.type = type;
        this.m_id = m_id;
        this.address = address;
        this.backMoney = backMoney;
    }
}
