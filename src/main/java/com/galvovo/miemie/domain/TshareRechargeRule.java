/*
 * Plain data holder for a recharge rule; Lombok @Data generates its accessors, equals, hashCode
 * and toString.
 */
package com.galvovo.miemie.domain;

import lombok.Data;

@Data
public class TshareRechargeRule {
    private String id;
    private double payMoney = 0.0D;
    private double rechargeMoney = 0.0D;
    private String status;
}
