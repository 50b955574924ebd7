package com.galvovo.miemie.domain;

import com.galvovo.miemie.bean.PayInfo;

import lombok.Data;

@Data
public class TsharePay{//支付流水
	private String id;
	private String type;// 支付类型， recharge扫码充值，deposit押金，leave用车费用，park车位费用
	private String byId;
	private String uid;
	private PayInfo info;// 订单信息
	/**
	 * Boxed amounts may be null, while placeMoney is a primitive that reads as 0 when unset.
	 */
	private Double orderAmount; // 订单费用
	private Double payAmount; // 支付费用
	private String couponId;// 使用的优惠券ID
	private Double couponMoney; // 使用的优惠券抵扣金额
	private String activityId; // 使用的活动ID
	private Double activityMoney; // 使用的活动优惠金额
	private String payWay;// 支付方式：alipay 支付宝，weixin 微信，money 余额
	private String payStatus; // 支付流水状态， warn支付异常,process支付中，complete支付完成
	/**
	 * Whether this holds an external or an internal identifier depends on payWay.
	 */
	private String serialid; // 支付流水自己的流水ID，在线支付的是支付宝或者微信流水ID，余额支付的就是自己的支付流水
	private Long payTime; // 支付时间
	private double placeMoney;//置信车位费用
}
