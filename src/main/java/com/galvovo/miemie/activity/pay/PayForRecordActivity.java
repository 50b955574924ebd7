/*
 * Shows the bill for one payId: initView reads orderId, payId and type from the Intent, and
 * getPayInfo posts to the server. A successful reply is parsed with Gson into the bill, its coupon
 * and activity lists, the wallet balance and the trip's minutes and distance. The handler then
 * calls setPayView, which matches the bill's coupon and activity ids against those lists and fills
 * the summary and fee breakdown. The pay button forwards the bill to PayDepositActivity as an
 * order payment (payType 1) after registering this page with AppManager, so a successful payment
 * there can close it. Leaving by the back key or the title bar also finishes the other registered
 * activities.
 */
package com.galvovo.miemie.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.domain.TshareActivity;
import com.galvovo.miemie.domain.TshareCoupon;
import com.galvovo.miemie.domain.TsharePay;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付记录页面
 *
 */
public class PayForRecordActivity extends BaseActivity {
	protected TextView text_cost_balance,//应付金额（账单详情）
			tv_cost,//行程费用（账单明细）
			text_coupon,//可用优惠券（账单详情）
			tv_coupon,//优惠券抵扣（账单明细）
			text_activity,//可用活动（账单详情）
			tv_start_fee,//起步价（账单明细）
			tv_mileage_fee,//续里价（账单明细）
			tv_time_fee,//计时费（账单明细）
			tv_insurance_fee,//保险费（账单明细）
			tv_miles,//行驶里程（账单明细）
            tv_difAddress_fee,//异地还车费用（账单明细）
			tv_times;//行驶时长（账单明细）
	protected Button btn_pay;//支付
	protected TsharePay Pay;
	protected List<TshareCoupon> coupons;
	protected List<TshareActivity> activitys;
	/**
	 * acSet and coSet record whether setPayView found the bill's activity or coupon id in the
	 * fetched lists; both are reset at the start of each call.
	 */
	private Boolean acSet = false;
	private Boolean coSet = false;
	/**
	 * Filled from the server reply and forwarded to PayDepositActivity, where a value above 0
	 * enables the balance checkbox.
	 */
	private Double balance = 0.0;//账户余额/钱包
	/**
	 * Comes from the Intent: 1 shows the pay button, 2 hides it and retitles the page as an order
	 * detail, and other values leave the button as the layout sets it.
	 */
	private int type = 0;
	protected String orderId;
	protected String payId;
	private long totalMinutes = 0;//行程时间(分钟)
	private double totalDistance = 0;//行程里程(公里)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_for_record);
		setTitle(getString(R.string.pay_record));
		setNavBtn(R.mipmap.iv_back, "");
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	
	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		if (component.equals(TitleBar.LEFT)) {
			// Closing from the title bar also finishes the activities registered with AppManager.
			this.finish();
			AppManager.getAppManager().finishOtherActivity();
		}
	}

	private void initView() {
		ViewBindUtil.bindViews(this, getWindow().getDecorView());
		orderId = getIntent().getStringExtra("orderId");
		payId = getIntent().getStringExtra("payId");
		tv_start_fee= (TextView) findViewById(R.id.tv_start_fee);
		tv_mileage_fee= (TextView) findViewById(R.id.tv_mileage_fee);
		tv_time_fee= (TextView) findViewById(R.id.tv_time_fee);
		tv_insurance_fee= (TextView) findViewById(R.id.tv_insurance_fee);
		tv_coupon= (TextView) findViewById(R.id.tv_coupon);
		tv_miles= (TextView) findViewById(R.id.tv_miles);
		tv_times= (TextView) findViewById(R.id.tv_times);
        tv_difAddress_fee= (TextView) findViewById(R.id.tv_difAddress_fee);
		if (type == 1) {
			btn_pay.setVisibility(View.VISIBLE);
		}else if (type == 2){
			btn_pay.setVisibility(View.GONE);
			setTitle("订单详情");
		}
		// The request is asynchronous, so the listener below is attached before any bill data
		// exists.
		getPayInfo();
		// Pay is filled only after getPayInfo succeeds. A tap before then, or after a failed
		// fetch, does nothing.
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Pay == null) return;
				Intent intent = new Intent();
				intent.putExtra("payType", 1);//支付类型：1为支付订单,2为充值
				intent.putExtra("payValue", Pay.getPayAmount());//待支付金额
				intent.putExtra("payId", Pay.getId());//支付id
				intent.putExtra("couponId", Pay.getCouponId());//优惠券id
				intent.putExtra("activityId", Pay.getActivityId());//活动id
				intent.putExtra("balance", balance);//账户余额/钱包
				intent.putExtra("orderId", orderId);//订单id
				intent.setClass(PayForRecordActivity.this, PayDepositActivity.class);
				// Registers this page so a successful payment can close it through
				// finishOtherActivity.
				AppManager.getAppManager().addActivity(PayForRecordActivity.this);
				startActivity(intent);
			}
		});
	}

	//显示费用情况
	private void setPayView(){
		acSet=false;
		coSet=false;
		tv_cost.setText(Pay.getOrderAmount() + "元");//行程费用
		text_activity.setText("");//可用活动（账单详情）
		// Each activity whose id equals the bill's activityId writes its label: type "1" is a
		// fixed amount in yuan and any other type a percentage, so data 10 reads 优惠 10元 or 折扣 10%.
		// If several match, the last one wins.
		for (TshareActivity ac : activitys) {//可用活动（账单详情）
			if (ac.getId().equals(Pay.getActivityId())) {
				acSet=true;
				text_activity.setText(
                        "1".equals(ac.getType())?
                                "优惠 " + ac.getData() +"元":
                                "折扣 " + ac.getData() +"%"
				);
			}
		}
		if(!acSet){
			text_activity.setText("无可参加活动");
		}
		// Coupons use the same matching and labelling; text_coupon is not cleared first, but the
		// no-coupon text overwrites it whenever nothing matches.
		for (TshareCoupon co : coupons) {//可用优惠券（账单详情）
			if (co.getId().equals(Pay.getCouponId())) {
				coSet=true;
				text_coupon.setText(
                        "1".equals(co.getType())?
                                "优惠 " + co.getData() +"元":
                                "折扣 " + co.getData() +"%"
				);
			}
		}
		if(!coSet){
			text_coupon.setText("无可使用优惠券");
		}
		text_cost_balance.setText(Pay.getPayAmount()+"");//应付金额
		tv_start_fee.setText(Pay.getInfo().getStartMoney()+"元");//起步价（账单明细）
		tv_mileage_fee.setText(Pay.getInfo().getMileageMoney()+"元");//续里价（账单明细）
		tv_time_fee.setText(Pay.getInfo().getMinuteMoney()+"元");//计时费（账单明细）
		tv_insurance_fee.setText(Pay.getInfo().getInsuranceMoney()+"元");//保险费（账单明细）
		// Null coupon or activity money counts as 0, and the sum is shown negated, so a coupon of
		// 5 and an activity of 3 give -8.0元.
		double coupon = 0;
		if(Pay.getCouponMoney() !=null ){
			coupon = Pay.getCouponMoney();
		}
		if(Pay.getActivityMoney() !=null ){
			tv_coupon.setText((coupon+Pay.getActivityMoney()) * -1+"元");//优惠折扣（账单明细）
		}else{
			tv_coupon.setText(coupon * -1+"元");//优惠折扣（账单明细）
		}
		tv_miles.setText("("+totalDistance+"公里)");//实际行驶里程（账单明细）
		// A totalMinutes of 135 splits into 2 hours and 15 minutes, shown as (2小时15分钟); below 60,
		// such as 45, only (45分钟) appears.
		Long buffH = totalMinutes/60;//行驶小时
		Long buffM = totalMinutes-60*buffH;//行驶分钟
		if(buffH>0){
			tv_times.setText("("+buffH+"小时"+buffM+"分钟)");//实际行驶时长（账单明细）
		}else {
			tv_times.setText("("+buffM+"分钟)");//实际行驶时长（账单明细）
		}
        // The off-site return fee is rounded half-up to one decimal place before display, so 3.14
        // shows as 3.1.
        BigDecimal bigDecimal = new BigDecimal(Pay.getInfo().getPlaceMoney());
        double placeMoney = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_difAddress_fee.setText(placeMoney+"元");//异地还车费用（账单明细）
	}

	//方法：支付历史查询(获取支付信息)
	private void getPayInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", LocationApplication.uid);
		params.put("payId", payId);
		String URL = "https://203.0.113.10/app/rest/api" + Urls.GET_PAYINFO;
		VolleyRequestUtil.RequestPost(this, URL, "", params, new VolleyListenerInterface(this) {
			public void onMySuccess(JSONObject result) {
				Log.d("onResponse", result.toString());
				int errorCode = 0;
				// A missing key or malformed field throws, is printed, and setPayView is never
				// queued, so the fee views keep their layout text.
				try {
					errorCode = result.getInt("errorCode");
					if (errorCode == 0) {
						// Dates inside the bill objects are parsed with the pattern yyyy-MM-dd
						// HH:mm:ss.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						Pay = gson.fromJson(result.getJSONObject("data").get("tsharePay").toString(),TsharePay.class);
						Type getType = new TypeToken<List<TshareCoupon>>() {}.getType();
						coupons = gson.fromJson(result.getJSONObject("data").get("tshareCoupons").toString(),getType);
						getType = new TypeToken<List<TshareActivity>>() {}.getType();
						activitys = gson.fromJson(result.getJSONObject("data").get("tshareActivities").toString(),getType);
						balance = result.getJSONObject("data").getDouble("balance");//帐户余额/钱包
						totalMinutes = result.getJSONObject("data").getLong("totalMinute");//行程时间
						totalDistance = result.getJSONObject("data").getDouble("totalDistance");//行程里程
						// The views are filled by setPayView through the handler rather than in
						// this callback.
						handler.sendEmptyMessage(handler_key.GETPAYINFO_SUCCESS.ordinal());
					} else {
						ShowToast(result.get("message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onMyError(VolleyError error) {
				Log.e("onErrorResponse", error.toString());
			}
		});
	}

	//设置handler消息队列处理返回结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Only GETPAYINFO_SUCCESS is sent in this file, and it is the only key acted on;
				// an exception inside setPayView is printed and leaves the later fields as they
				// were.
				handler_key key = handler_key.values()[msg.what];
				switch (key) {
				case GETPAYINFO_SUCCESS:
					setPayView();//支付历史
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private enum handler_key {
		GETPAYINFO_SUCCESS,//支付历史
		GETORDERINFO_FAILD,//获取支付费用失败
		ORDEREND_SUCCESS,//结束订单
		ORDEREND_FAILD//结束订单失败
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this page and the activities registered with AppManager, then still passes
		// the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				this.finish();
				AppManager.getAppManager().finishOtherActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
