/*
 * Plain data holder for one vehicle's details: five String fields, each with a matching getter and
 * setter that do no checks. Every field stays null until set and accepts any value, including
 * null.
 */
package com.galvovo.miemie.travel.module;

public class CarInfo {

  private String car_number;
  /**
   * car_pic holds whatever text the setter receives, not image data.
   */
  private String car_pic;

  private String car_plate_number;

  private String car_color;

  private String car_model;

  public String getCar_number() {
    return car_number;
  }

  public void setCar_number(String car_number) {
    this.car_number = car_number;
  }

  public String getCar_pic() {
    return car_pic;
  }

  public void setCar_pic(String car_pic) {
    this.car_pic = car_pic;
  }

  public String getCar_plate_number() {
    return car_plate_number;
  }

  public void setCar_plate_number(String car_plate_number) {
    this.car_plate_number = car_plate_number;
  }

  public String getCar_color() {
    return car_color;
  }

  public void setCar_color(String car_color) {
    this.car_color = car_color;
  }

  public String getCar_model() {
    return car_model;
  }

  public void setCar_model(String car_model) {
    this.car_model = car_model;
  }
}
