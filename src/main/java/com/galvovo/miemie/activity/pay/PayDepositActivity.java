/*
 * Collects a payment amount from the launching Intent, lets the user pick a payment channel and
 * runs the payment through the Pingpp library. payType 1 pays a trip bill with its payId, coupon,
 * activity and wallet balance, while payType 2 is a recharge that carries only chargeValue. The
 * pay button posts to the server through orderPay or chargePay, the returned data object becomes
 * the charge string, PaymentTask hands it to Pingpp.createPayment, and the outcome comes back
 * through onActivityResult. A success posts PAYRESULT_SUCCESS to the handler, which closes this
 * page and the activities held by AppManager. The pay button's listener is removed while a payment
 * is open and restored when the result returns.
 */
package com.galvovo.miemie.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付保证金页面
 * 
 */
public class PayDepositActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_chargeValue, tv_mybalance;
	private Button btn_pay;
	/**
	 * Read from the Intent in initView: 1 is an order payment and 2 is a recharge; any other value
	 * leaves payValue at 0 and makes the pay button do nothing.
	 */
	private int payType = 0;// 支付类型
	/**
	 * Set by tapping lay_pay_weixin or lay_pay and sent to the server as payWay; it also picks the
	 * channel handed to Pingpp, where 2 maps to CHANNEL_ALIPAY and anything else to
	 * CHANNEL_WECHAT. A recharge never checks the boxes, so without a tap it goes out as 1.
	 */
	private int payWay = 1;//1.微信支付2.支付宝支付
	private String orderId;// 订单id
	private double payValue;// 支付金额
	private String payId;// 支付实体编号
	private String couponId;// 优惠券使用情况
	private String activityId;// 活动使用情况
	protected Double balance = 0.0;
	private static final String CHANNEL_WECHAT = "wx";//微信渠道
	private static final String CHANNEL_ALIPAY = "alipay";//支付宝渠道
	private CheckBox cb_wx_pay,cb_self_pay,cb_ali_pay;
	private LinearLayout ll_selfpay;
	protected LinearLayout lay_pay;
	protected LinearLayout lay_pay_weixin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_deposit);
		Pingpp.DEBUG = true;// debug模式 true
		setTitle(getString(R.string.pay_record));
		setNavBtn(R.mipmap.iv_back, "");
		initView();
	}
	
	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		if (component.equals(TitleBar.LEFT)) {
			finish();
		}
	}

	private void initView() {
		ViewBindUtil.bindViews(this, getWindow().getDecorView());
		payType = getIntent().getIntExtra("payType", 0);
		orderId = getIntent().getStringExtra("orderId");
		if (payType == 1) {
			ll_selfpay.setVisibility(View.GONE);
			payValue = getIntent().getDoubleExtra("payValue", 0);
			payId = getIntent().getStringExtra("payId");
			couponId = getIntent().getStringExtra("couponId");
			activityId = getIntent().getStringExtra("activityId");
			balance = getIntent().getDoubleExtra("balance", 0);
			tv_mybalance.setText(balance + "元");
			// The balance checkbox is locked unchecked when the passed balance is 0 or less, and
			// pre-checked and enabled otherwise.
			if(balance<=0){//不可选使用余额 
				cb_self_pay.setClickable(false);
				cb_self_pay.setChecked(false);
			}else{
				cb_self_pay.setClickable(true);
				cb_self_pay.setChecked(true);
			}
			
		} else if (payType == 2) {
			ll_selfpay.setVisibility(View.GONE);
			// A recharge reads its amount from the chargeValue extra rather than payValue.
			payValue = getIntent().getDoubleExtra("chargeValue", 0);
		}
		
		tv_chargeValue.setText(String.valueOf(payValue));
		btn_pay.setOnClickListener(this);
		lay_pay = (LinearLayout) findViewById(R.id.lay_pay);
		lay_pay_weixin = (LinearLayout) findViewById(R.id.lay_pay_weixin);
		lay_pay.setOnClickListener(this);
		lay_pay_weixin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			if (payType == 1) {
				// Order payments need one of the two channel boxes ticked; the balance box alone
				// does not pass this check.
				if(cb_ali_pay.isChecked()||cb_wx_pay.isChecked()){
					orderPay();
				}else{
					ShowToast("请选择支付方式");
				}
			} else if (payType == 2) {// 充值页面点击支付
				chargePay();
			}
			break;
		// Each channel row ticks its own box and clears the other two, so at most one channel is
		// selected and payWay matches the ticked box.
		case R.id.lay_pay_weixin:
			payWay = 1;
			cb_wx_pay.setChecked(true);//微信支付复选框
			cb_self_pay.setChecked(false);//余额支付复选框
			cb_ali_pay.setChecked(false);//支付宝支付复选框
			break;
		case R.id.lay_pay://支付宝
			payWay = 2;
			cb_self_pay.setChecked(false);//余额支付复选框
			cb_wx_pay.setChecked(false);//微信支付复选框
			cb_ali_pay.setChecked(true);//支付宝支付复选框
			break;
		default:
			break;
		}
	}

	//支付成功后的消息队列
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// msg.what carries an enum ordinal that is mapped back here; an out-of-range value
				// throws and is swallowed by the catch below.
				handler_key key = handler_key.values()[msg.what];
				switch (key) {
				case PAYRESULT_SUCCESS:
					finish();
					// Also finishes the activities registered with AppManager; the bill page
					// registers itself there before starting this one.
					AppManager.getAppManager().finishOtherActivity();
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
		PAYRESULT_SUCCESS, PAYRESULT_FAILD
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Restores the pay button listener that PaymentTask removed before opening the payment
		// flow, so the user can pay again after any outcome.
		btn_pay.setOnClickListener(this);
		//支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				* "success" - payment succeed
				* "fail"    - payment failed
				* "cancel"  - user canceld
				* "invalid" - payment plugin not installed
				*/
				if ("success".equals(result)) {
					ShowToast("支付成功");
					handler.sendEmptyMessage(handler_key.PAYRESULT_SUCCESS.ordinal());
				} else if ("fail".equals(result)) {
					String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
					String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
					ShowToast("支付失败:" + errorMsg);
				} else if ("cancel".equals(result)) {
					// 用户取消，不提示
				} else if ("invalid".equals(result)) {
					String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
					String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
					ShowToast("支付失败:" + errorMsg);
				}
			}
		}
	}

	private void orderPay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", LocationApplication.uid);
		params.put("payId", payId);
		// Amounts go out in Java's double-to-string form, so 12.5 is sent as "12.5" and 30 as
		// "30.0".
		params.put("payAmount",payValue+"");
		params.put("payWay", payWay+"");
		// Coupon and activity ids are sent only when the bill page passed them in.
		if(activityId!=null){
			params.put("activityId", activityId);
		}
		if(couponId!=null){
			params.put("couponId", couponId);
		}
		String URL = "https://203.0.113.10/app/rest/api" + Urls.ORDER_PAY;
		VolleyRequestUtil.RequestPost(this, URL, "", params, new VolleyListenerInterface(this) {
			public void onMySuccess(JSONObject result) {
				Log.d("onResponse", result.toString());
				try {
					// errorCode 0 means the data object is the charge for Pingpp; it is
					// re-serialised to a string and passed unchanged through PaymentTask. Any
					// other code shows the server's message, and JSON errors are only printed.
					int errorCode = result.getInt("errorCode");
					if (errorCode == 0) {
						String scharge = result.getJSONObject("data").toString();
						if (payWay == 2) {
							new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, payValue, scharge));
						} else {
							new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, payValue, scharge));
						}

					} else {
						ShowToast(result.get("message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network failures are only logged; the pay button keeps its listener because
			// PaymentTask never started.
			public void onMyError(VolleyError error) {
				Log.e("onErrorResponse", error.toString());
			}
		});
	}

	private void chargePay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", LocationApplication.uid);
		// A recharge sends payMoney and no payId, coupon or activity, unlike orderPay.
		params.put("payMoney", payValue+"");
		params.put("payWay", payWay+"");
		String URL = "https://203.0.113.10/app/rest/api" + Urls.RECHARGE;
		VolleyRequestUtil.RequestPost(this, URL, "", params, new VolleyListenerInterface(this) {
			public void onMySuccess(JSONObject result) {
				Log.d("onResponse", result.toString());
				try {
					int errorCode = result.getInt("errorCode");
					if (errorCode == 0) {
						String scharge = result.getJSONObject("data").toString();
						if (payWay == 2) {
							new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, payValue, scharge));
						} else {
							new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, payValue, scharge));
						}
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

	/**
	 * ping++支付请求参数
	 *
	 */
	class PaymentRequest {
		public PaymentRequest(String channel, double amount, String charge) {
			this.channel = channel;
			this.amount = amount;
			this.charge = charge;
		}
		String channel;
		double amount;
		String charge;
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			// Detaching the click listener blocks a second payment while this one is open;
			// onActivityResult attaches it again.
			btn_pay.setOnClickListener(null);
		}
		@Override
		protected String doInBackground(PaymentRequest... params) {
			// The charge string prepared by the server is returned as is, with no other work in
			// the background.
			String json = params[0].charge;

			return json;
		}

		@Override
		protected void onPostExecute(String data) {
			// A null charge shows a retry message; otherwise Pingpp opens the payment flow and
			// reports back through onActivityResult with REQUEST_CODE_PAYMENT.
			if (data == null) {
				ShowToast("支付失败，请重试！");
			} else {
				Pingpp.createPayment(PayDepositActivity.this, data);
			}
		}
	}
}
