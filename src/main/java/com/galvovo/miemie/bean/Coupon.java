/*
 * Holds the display strings for one coupon row, with Lombok generating every accessor.
 */
package com.galvovo.miemie.bean;

import lombok.Data;

//租车优惠券一行的显示文字
@Data
public class Coupon {
    private String tv_type;
    private String tv_showId;
    private String tv_data;
    private String tv_condition;
    private String tv_money;
    private String tv_vaDate;
}
