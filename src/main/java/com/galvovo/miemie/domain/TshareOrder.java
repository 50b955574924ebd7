/*
 * Lombok @Data order record. Amount and times use boxed Double and Long, so they can be null when
 * absent.
 */
package com.galvovo.miemie.domain;

import java.util.List;

import lombok.Data;

@Data
public class TshareOrder {//租车订单
    private String id;
    private String payId;
    private String orderStatus;// 1已预订，5用车中，10待支付，15已支付，20已评价，25已取消
    private Double orderAmount;
    private Long startTime;
    private Long timestamp;// 下单时间
    private String startPoint;// 取车网点ID
    private String startPointName;
    /**
     * Each location is a list of numbers rather than a point object.
     */
    private List<Double> startPointLocation;
    private String endPoint;// 还车网点ID
    private String endPointName;
    private List<Double> endPointLocation;
}
