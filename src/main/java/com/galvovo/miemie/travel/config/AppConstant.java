/*
 * Holds process-wide configuration and session values as public static fields that other code
 * reads and writes directly. Most are non-final, so any assignment changes the value for every
 * reader in the process.
 */
package com.galvovo.miemie.travel.config;

public class AppConstant {

  /**
   * TCP连接ip
   */
  public static int TCP_port = 9999;
  public static String TCP_ip = "203.0.113.10";

  /**
   * Service广播过滤器
   */
  public static String MAIN_RECEIVER = "travel_and.receiver";
  public static String SERVICE_RECEIVER = "travel_and.service.receiver";

  /**
   * 微信ID
   */
  public static final String APP_ID = "YOUR_WECHAT_APP_ID";

  /**
   * 用户信息
   */
  public static String nickname;
  /**
   * nickname and userlogo, like CURRENT_CITY, hold null until some code assigns them, so readers
   * must allow for null.
   */
  public static String userlogo;

  /**
   * 客服
   */
  public static String COMPLAIN_TEL = "000-00000000";

  /**
   * 司机订单状态
   */
  public static int DRIVER_CLOSING = 0;//收车
  /**
   * Driver status codes run from 0 to 3, one distinct value per field.
   */
  public static int DRIVER_ARRIVED = 1;//到达
  public static int DRIVER_RUNNING = 2;//途中
  public static int DRIVER_END = 3;//结束

  public static int MAX_DISTANCE = 10;
  public static int MAX_LOC_DISTANCE = 5;

  /**
   * Order status codes run from 1 to 7, one distinct value per field.
   */
  public static int WAIT_ORDER = 1;
  public static int WAIT_DRIVER = 2;
  public static int ON_TRAVEL = 3;
  public static int TRAVEL_END = 4;
  public static int CANCEL_ORDER = 5;
  public static int ORDER_COMPLETE = 6;
  public static int ORDER_FAIL = 7;

  public static int ORDER_IMMEDIATE = 1;
  public static int ORDER_APPOINT = 2;

  public static String IMEI = "";
  public static String IMSI = "";

  public static String CURRENT_CITY;
}
