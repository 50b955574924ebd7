/*
 * Plain Lombok @Data holder with three fields and no logic.
 */
package com.galvovo.miemie.domain;

import lombok.Data;

@Data
public class TshareActivity {//优惠活动
    private String id;
    private String type;// 活动类型，1 优惠金额（元），其他为折扣（%）
    private double data;
}
