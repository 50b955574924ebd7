package com.galvovo.miemie.bean;

import lombok.Data;

/**
 * Fare breakdown in money units; Lombok generates accessors, and every field defaults to zero.
 */
@Data
public class PayInfo {

    private double startMoney;//起步
    private double mileageMoney;//里程
    private double minuteMoney;//时长

    private double insuranceMoney; //保险
    private double total; //总

    private double placeMoney;//停车费
}
