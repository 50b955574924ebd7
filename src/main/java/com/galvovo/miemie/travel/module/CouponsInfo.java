/*
 * Plain data holder for one coupon. It has eight fields, each read and written through a getter
 * and setter pair that stores the value as given, with no validation.
 */
package com.galvovo.miemie.travel.module;

public class CouponsInfo {

  private String id;
  /**
   * The two flags are plain ints with no range enforced here. When unset they read as 0, as does
   * use_time.
   */
  private int coupon_use_flg;
  private long use_time;
  private int can_use_flg;
  private String title;
  private String context;
  /**
   * price is kept as a String, so any arithmetic on it needs parsing first, and an unset price
   * reads as null.
   */
  private String price;
  private String couponstype;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getCoupon_use_flg() {
    return coupon_use_flg;
  }

  public void setCoupon_use_flg(int coupon_use_flg) {
    this.coupon_use_flg = coupon_use_flg;
  }

  public long getUse_time() {
    return use_time;
  }

  public void setUse_time(long use_time) {
    this.use_time = use_time;
  }

  public int getCan_use_flg() {
    return can_use_flg;
  }

  public void setCan_use_flg(int can_use_flg) {
    this.can_use_flg = can_use_flg;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContext() {
    return context;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getCouponstype() {
    return couponstype;
  }

  public void setCouponstype(String couponstype) {
    this.couponstype = couponstype;
  }
}
