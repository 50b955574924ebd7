/*
 * Gathers the server addresses used for the app's HTTP calls. PATH is the base for API requests
 * and IMAGE_PATH the base for file and image addresses. Every other constant is a relative
 * endpoint path that means nothing alone and must be joined to PATH to form a full address.
 * Because the host and port appear only in the two base strings, pointing the app at another
 * server touches just those two lines.
 */
package com.galvovo.miemie.travel.config;

/**
 * PATH has no trailing slash and every endpoint begins with /travel/, so plain string
 * concatenation gives a well-formed address: PATH + LOGIN ends in
 * /rest/api/travel/mobileUser/login. GET_VCODE and LOGIN sit under /travel/mobileUser/, while all
 * other endpoints sit under /travel/mobile/. IMAGE_PATH goes through /zuul/rest/file rather than
 * /rest/api, so image addresses must not be built from PATH. All fields are static final, so none
 * can be reassigned at runtime.
 */
public class Urls {

  //图片前缀
  public static final String IMAGE_PATH = "http://203.0.113.10:8888/zuul/rest/file";

  //拼接路径
  public static final String PATH = "http://203.0.113.10:8888/rest/api";

  //测试
  public static final String TEST = "/travel/mobile/test";

  //验证码
  public static final String GET_VCODE = "/travel/mobileUser/getVCode";

  //验证码用户登录
  public static final String LOGIN = "/travel/mobileUser/login";

  //注销
  public static final String LOGOUT = "/travel/mobile/logout";

  //上传文件
  public static final String UPLOAD = "/travel/mobile/upload";

  //引导价格/校准价格(终点前)
  public static final String GET_PRICE = "/travel/mobile/getCost";

  //创建订单
  public static final String CREATE_ORDER = "/travel/mobile/createOrder";

  //创建预约单
  public static final String CREATE_DISPATCH_ORDER = "/travel/mobile/createDispatchOrder";

  //封装乘客历史订单
  public static final String GET_ALL_ORDER = "/travel/mobile/getAllOrder";

  //封装单个订单
  public static final String GET_ORDER = "/travel/mobile/getOrderInfo";

  //乘客个人中心信息
  public static final String GET_USERINFO = "/travel/mobile/getPassengerUserInfo";

  //设置乘客头像、昵称
  public static final String SET_USERINFO = "/travel/mobile/setPassengerUserInfo";

  //获取乘客常去点
  public static final String GET_PASSENGERUSER_INFO = "/travel/mobile/getPassengerUserInfo";

  //设置家的地址
  public static final String SET_PASSENGERUSER_HOME = "/travel/mobile/setPassengerUserHome";

  //设置公司的地址
  public static final String SET_PASSENGERUSER_COMPANY = "/travel/mobile/setPassengerUserCompany";

  //获取邀请码
  public static final String GET_ICODE = "/travel/mobile/getInviteCode";

  //获取所有终止原因
  public static final String GET_ALL_REASON = "/travel/mobile/getAllCancleReason";

  //获取可使用优惠券
  public static final String GET_COUPON = "/travel/mobile/getAllCoupon";

  //用户取消订单
  public static final String CANCEL_ORDER = "/travel/mobile/setCancle";

  //用户设置终止原因
  public static final String SET_CANCEL_REASON = "/travel/mobile/setCancleReason";

  //获取所有消息
  public static final String GET_ALL_MESSAGE = "/travel/mobile/getAllPassengerMessage";

  //获取可开发票金额
  public static final String GET_RECEIPT_AMOUNT = "/travel/mobile/getInvoiceAmount";

  //申请发票
  public static final String APPLY_RECEIPT = "/travel/mobile/applyInvoice";

  //获取未完成订单数
  public static final String GET_UNFINISHED_ORDER = "/travel/mobile/getUnfinishedOrderCount";

  //获取一个未完成订单
  public static final String GET_ONEUNFINISHEDORDER = "/travel/mobile/getOneUnfinishedOrder";

  //获取所有充值记录
  public static final String GET_RECHARGE_LIST = "/travel/mobile/getRechargeRecord";

  //获取所有商品价格
  public static final String GET_ALL_GOODS = "/travel/mobile/getGoodsModel";

  //获取今日优惠券
  public static final String GET_TODAYCOUPON = "/travel/mobile/getTodayCoupon";

  //获取完成订单评价
  public static final String GET_REVIEW = "/travel/mobile/getUserEvaluation";

  //提交评价
  public static final String SET_REVIEW = "/travel/mobile/setUserEvaluation";

  //查看附近司机
  public static final String GET_NEAR_CAR = "/travel/mobile/getNearCar";

  //获取计价规则
  public static final String GET_RULE = "/travel/mobile/getValuationRule";

  //充值
  public static final String RECHARGE = "/travel/mobile/recharge";

  //支付
  public static final String PAY = "/travel/mobile/payOrder";
  //支付成功(临时)
  public static final String PAY_TEST = "/travel/mobile/payOrderSucc";
}
