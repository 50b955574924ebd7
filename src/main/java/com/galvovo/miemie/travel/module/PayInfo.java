package com.galvovo.miemie.travel.module;

import java.util.Map;

import lombok.Getter;

/**
 * 行程的支付信息，info 是费用明细
 */
@Getter
public class PayInfo {
    private Map<String, Object> info;
    private int pay_status;
    private int pay_way;
    private double pay_amount;
}
