/*
 * Relative paths for the rental back end. Callers prepend a base address, as CouponActivity does
 * with its API root, so each constant starts with "/" and carries no host. The entries under
 * /tshare/mobile name API actions, while the two .html entries name pages.
 */
package com.galvovo.miemie.activity.help;

/**
 * 分时租车接口路径，接在服务地址之后，都以 "/" 开头
 */
public class Urls {
    /**
     * Order lookup, order list and car-control endpoints.
     */
    public static final String QUERY_ORDERINFO = "/tshare/mobile/queryOrderInfo";
    public static final String QUERY_ORDERLIST = "/tshare/mobile/queryOrderList";
    public static final String GET_CARCONTROL = "/tshare/mobile/getCarControl";
    public static final String CAR_CONTROL = "/tshare/mobile/carControl";
    public static final String CANCEL_RECORD = "/tshare/mobile/cancelRecord";
    /**
     * The name is spelled Order_END in mixed case, so callers must use exactly that spelling.
     */
    public static final String Order_END = "/tshare/mobile/orderEnd";
    public static final String FEEDBACK_CAR_STATE = "/tshare/mobile/feedbackCarState";
    /**
     * File upload and identity or driver verification endpoints.
     */
    public static final String FILE_UPLOAD = "/tshare/mobile/fileUpload";
    public static final String GET_AUTHINFO = "/tshare/mobile/getAuthInfo";
    public static final String AUTH_USER = "/tshare/mobile/authUser";
    public static final String AUTH_DRIVER = "/tshare/mobile/authDriver";
    public static final String REAL_FACE_UPLOAD = "/tshare/mobile/realFaceUpload";
    public static final String EDIT_USERINFO = "/tshare/mobile/editUserInfo";
    public static final String GET_ILLEGAL_INFO = "/tshare/mobile/getIllegalInfo";
    public static final String GET_ILLEGAL_DETAIL = "/tshare/mobile/getIllegalDetail";
    /**
     * Wallet, charge rule, payment, recharge and deposit endpoints.
     */
    public static final String GET_MYWALLET = "/tshare/mobile/getMyWallet";
    public static final String GET_CHARGERULE = "/tshare/mobile/getChargeRule";
    public static final String GET_PAYINFO = "/tshare/mobile/getPayInfo";
    public static final String ORDER_PAY = "/tshare/mobile/orderPay";
    public static final String RECHARGE = "/tshare/mobile/recharge";
    public static final String RECHARGE_CASH_PLEDGE = "/tshare/mobile/rechargeCashPledge";
    public static final String REFUND_CASH_PLEDGE = "/tshare/mobile/refundCashPledge";
    public static final String GET_MESSAGE_LIST = "/tshare/mobile/getMessageList";
    public static final String GET_COUPON_LIST = "/tshare/mobile/getCouponList";
    public static final String GET_MAININIT = "/tshare/mobile/getMainInit";
    public static final String CHANGE_END_POINT = "/tshare/mobile/changeEndPoint";
    //租车首页：网点车辆、用车资格、预订
    public static final String GET_STORE_DETAIL = "/tshare/mobile/getStoreDetail";
    public static final String CHECK_ORDER = "/tshare/mobile/checkOrder";
    public static final String CREATE_ORDER = "/tshare/mobile/createOrder";
    //会员协议、计费规则页面
    public static final String MEMBER_AGREEMENT = "/memberAgreement.html";
    public static final String FEE_ROLES = "/feeRoles.html";
}
