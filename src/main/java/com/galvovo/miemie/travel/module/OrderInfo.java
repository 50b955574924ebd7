/*
 * Plain data holder for one trip order: places, coordinates, times, amounts and status codes, each
 * behind a getter and setter. Most accessors just read or store a field. The exception is the id
 * pair, where getOrder_id and getId each fall back to the other field when their own is null and
 * keep the copied value. The coordinate fields are double arrays, stored and returned by
 * reference.
 */
package com.galvovo.miemie.travel.module;

public class OrderInfo {

  private long show_time;
  private long appointment_time;

  private String order_id;

  private String start_poinit;

  private String end_point;

  private long timestamp;

  /**
   * order_status, order_type, evaluation and the other numeric fields read as 0 until set, so
   * within this class a stored 0 cannot be told apart from an unset value.
   */
  private int order_status;

  private String driver_id;

  private long start_time;

  private long end_time;

  /**
   * No array length is checked here. Setters keep the caller's array and getters hand out that
   * same array, so changing an element after a set or get also changes this order's data.
   */
  private double[] start_poinit_location;

  private double[] end_point_location;

  private double[] start_poinit_location_real;

  private double[] end_point_location_real;

  private double exp_amount;

  private int exp_time;

  private int exp_mileage;

  private String id;

  private int evaluation;

  private int order_type;

  public String getOrder_id() {
    // On first read, a null order_id is filled from id. Example: with only setId("A") called,
    // getOrder_id returns "A" and stores it, so a later setId("B") leaves getOrder_id at "A". If
    // both fields are null, the result is null.
    if (order_id == null) {
      order_id = id;
    }
    return order_id;
  }

  public void setOrder_id(String order_id) {
    this.order_id = order_id;
  }

  public String getStart_poinit() {
    return start_poinit;
  }

  public void setStart_poinit(String start_poinit) {
    this.start_poinit = start_poinit;
  }

  public String getEnd_point() {
    return end_point;
  }

  public void setEnd_point(String end_point) {
    this.end_point = end_point;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public int getOrder_status() {
    return order_status;
  }

  public void setOrder_status(int order_status) {
    this.order_status = order_status;
  }

  public String getDriver_id() {
    return driver_id;
  }

  public void setDriver_id(String driver_id) {
    this.driver_id = driver_id;
  }

  public long getStart_time() {
    return start_time;
  }

  public void setStart_time(long start_time) {
    this.start_time = start_time;
  }

  public long getEnd_time() {
    return end_time;
  }

  public void setEnd_time(long end_time) {
    this.end_time = end_time;
  }

  public double[] getStart_poinit_location() {
    return start_poinit_location;
  }

  public void setStart_poinit_location(double[] start_poinit_location) {
    this.start_poinit_location = start_poinit_location;
  }

  public double[] getEnd_point_location() {
    return end_point_location;
  }

  public void setEnd_point_location(double[] end_point_location) {
    this.end_point_location = end_point_location;
  }

  public double getExp_amount() {
    return exp_amount;
  }

  public void setExp_amount(double exp_amount) {
    this.exp_amount = exp_amount;
  }

  public int getExp_time() {
    return exp_time;
  }

  public void setExp_time(int exp_time) {
    this.exp_time = exp_time;
  }

  public int getExp_mileage() {
    return exp_mileage;
  }

  public void setExp_mileage(int exp_mileage) {
    this.exp_mileage = exp_mileage;
  }

  public String getId() {
    // Mirrors getOrder_id: a null id is filled from order_id and kept. After setOrder_id("X")
    // alone, getId returns "X" and keeps returning "X" even if order_id later changes. With both
    // fields null, it returns null.
    if (id == null) {
      id = order_id;
    }
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getEvaluation() {
    return evaluation;
  }

  public void setEvaluation(int evaluation) {
    this.evaluation = evaluation;
  }

  public long getAppointment_time() {
    return appointment_time;
  }

  public void setAppointment_time(long appointment_time) {
    this.appointment_time = appointment_time;
  }

  public int getOrder_type() {
    return order_type;
  }

  public void setOrder_type(int order_type) {
    this.order_type = order_type;
  }

  public double[] getStart_poinit_location_real() {
    return start_poinit_location_real;
  }

  public void setStart_poinit_location_real(double[] start_poinit_location_real) {
    this.start_poinit_location_real = start_poinit_location_real;
  }

  public double[] getEnd_point_location_real() {
    return end_point_location_real;
  }

  public void setEnd_point_location_real(double[] end_point_location_real) {
    this.end_point_location_real = end_point_location_real;
  }

  public long getShow_time() {
    return show_time;
  }

  public void setShow_time(long show_time) {
    this.show_time = show_time;
  }
}
