/*
 * Read-only payment data with no setters or constructor, so the fields keep their defaults (null,
 * 0, 0.0) unless set reflectively.
 */
package com.galvovo.miemie.travel.module;

import java.util.Map;

//订单支付信息(tabPay)
public class PayInfo {

  private Map<String, Object> info;
  private int pay_status;
  private int pay_way;
  private double pay_amount;

  public Map<String, Object> getInfo() {
    return info;
  }

  public int getPay_status() {
    return pay_status;
  }

  public int getPay_way() {
    return pay_way;
  }

  public double getPay_amount() {
    return pay_amount;
  }
}
