package com.galvovo.miemie.domain;

import lombok.Data;

@Data
public class TshareCoupon {
    private String id;// 用户领取优惠券的token
    private String uid;
    private String status; // 优惠券状态， process执行中， close已处理，remove删除
    private Long start; // 起始时间
    private Long end; // 终止时间
    private String type; // 优惠券类型,coupon优惠券折扣，legband绑定，real实名，deposit押金, flow使用次数
    /**
     * Kept as double, so a count read from here needs rounding or a cast.
     */
    private double data; // 次数
    private double rule1;
    private String examine1;
    private String examine2;
}
