/*
 * Runs the payment screen for one order. It reads amount and orderId from the launching intent and
 * shows the amount in several price views. It then asks the server whether the user holds any
 * coupons and, once that reply arrives, which coupon the order already carries, recomputing the
 * payable figure. The pay button posts orderId, PAY_TYPE and couponsid to payOrder; a zero payable
 * amount goes straight to ReviewActivity, otherwise the returned order number is posted to
 * payOrderSucc. A coupon picked in CouponsActivity returns through onActivityResult and overwrites
 * price, youhuisum and couponsid.
 */
package com.galvovo.miemie.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 费用支付
 *
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";

    /**
     * Order total from the intent extra "amount". It is set once in initView, and every coupon
     * calculation below starts from it.
     */
    private double amount;
    private String orderId;
    private JSONObject charge;
    private TextView tvTotal, tvDiscount, tvReal;
    private View btnWeixin;
    private View btnAlipay;


    private AutoRelativeLayout rl_detailcharges, rl_yescoupons, rl_couponischoose;
    private ImageView iv_alipaychoose, iv_weichatchoose;
    private AutoRelativeLayout rl_alipay, rl_wechat, rl_usecoupons, rl_prices;
    private TextView tv_nocoupons, tv_usecouponsprice, tv_youhuosumprice, tv_disanfangprice, tv_shijipricetop, tv_fuhao5, tv_xingchengsumprice;
    private Button btn_pay;
    /**
     * Set only by getCouponsInfo's reply, so it stays false until that reply arrives, and taps on
     * the coupon row do nothing before then.
     */
    private boolean hasCoupons = false;
    /**
     * Both request and result codes are 1, and onActivityResult applies a returned coupon only
     * when both match.
     */
    private int PAY_REQUESTCODE = 1;//请求码
    private int PAY_RESULTCODE = 1;//返回码
    /**
     * Starts at 1, so pressing pay without tapping a channel row sends pay_way "1".
     */
    private int PAY_TYPE = 1;//1支付宝支付，0微信支付
    /**
     * price is reused: after a voucher it first holds the voucher value, then is overwritten with
     * the payable amount, e.g. voucher "20" on 90 ends as "70.0".
     */
    private String price,price2;//优惠后实付
    /**
     * Starts as String.valueOf(amount) and is later replaced by the payable amount; getData
     * compares it to exactly "0.0" to decide whether a charge is needed.
     */
    private String youhuisum;//优惠后实付
    /**
     * Sent as coupon_id by getData, so an order with no coupon sends the empty string.
     */
    private String couponsid = "";//使用的优惠券id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_pay);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou,0);
        setTitle("费用支付");
        initView();
    }
    private void initView() {
        // Falls back to 0.0 when the extra is absent; youhuisum then becomes "0.0", which sends
        // getData down its no-charge branch.
        amount = getIntent().getDoubleExtra("amount", 0.00);
        youhuisum = String.valueOf(amount);
        rl_detailcharges = (AutoRelativeLayout) findViewById(R.id.rl_detailcharges);
        rl_detailcharges.setOnClickListener(this);
        tv_fuhao5 = (TextView) findViewById(R.id.tv_fuhao5);
        tv_shijipricetop = (TextView) findViewById(R.id.tv_shijipricetop);
        // The appended "0" turns a one-decimal double into two decimals, e.g. 25.5 prints as
        // "25.50".
        tv_shijipricetop.setText(String.valueOf(amount)+"0");
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        btn_pay.setText("确认支付"+String.valueOf(amount)+"0元");
        tv_disanfangprice = (TextView) findViewById(R.id.tv_disanfangprice);
        tv_disanfangprice.setText(String.valueOf(amount)+"0");
        tv_xingchengsumprice = (TextView) findViewById(R.id.tv_xingchengsumprice);
        tv_xingchengsumprice.setText(String.valueOf(amount)+"0");
        tv_youhuosumprice = (TextView) findViewById(R.id.tv_youhuosumprice);

        iv_alipaychoose = (ImageView) findViewById(R.id.iv_alipaychoose);
        iv_weichatchoose = (ImageView) findViewById(R.id.iv_weichatchoose);

        rl_prices = (AutoRelativeLayout) findViewById(R.id.rl_prices);//优惠券李多少钱
        rl_yescoupons = (AutoRelativeLayout) findViewById(R.id.rl_yescoupons);
        rl_couponischoose = (AutoRelativeLayout) findViewById(R.id.rl_couponischoose);
        tv_nocoupons = (TextView) findViewById(R.id.tv_nocoupons);

        rl_usecoupons = (AutoRelativeLayout) findViewById(R.id.rl_usecoupons);
        rl_usecoupons.setOnClickListener(this);
        tv_usecouponsprice = (TextView) findViewById(R.id.tv_usecouponsprice);

        rl_alipay = (AutoRelativeLayout) findViewById(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        rl_wechat = (AutoRelativeLayout) findViewById(R.id.rl_wechat);
        rl_wechat.setOnClickListener(this);


        tvTotal = (TextView) findViewById(R.id.tv_total_cost);
        tvDiscount = (TextView) findViewById(R.id.tv_discount_cost);
        tvReal = (TextView) findViewById(R.id.tv_real_cost);
        orderId = getIntent().getStringExtra("orderId");
        tvTotal.setText(String.valueOf(amount));
        tvDiscount.setText("0");
        tvReal.setText(String.valueOf(amount));
        btnWeixin = findViewById(R.id.btn_weixin);
        btnAlipay = findViewById(R.id.btn_alipay);
        btnWeixin.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);

        // Runs last because its callbacks write to views looked up above.
        getCouponsInfo();
    }

    //获取当前优惠券信息
    private void getCouponsInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
        // Posts only the user id, and the reply decides whether the coupon row shows the "has
        // coupons" or "no coupons" layout.
        VolleyRequestUtil.RequestPost(PayActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/getAllCoupon", "", params, new VolleyListenerInterface(PayActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    // A nonzero errorCode leaves both coupon layouts as inflated and hasCoupons
                    // false.
                    if (result.getInt("errorCode") == 0) {
                        JSONObject jsonData = result.getJSONObject("data");
                        JSONArray jsonArray = jsonData.getJSONArray("tabCouponList");
                        if (jsonArray.length() > 0) {
                            hasCoupons = true;
                            tv_nocoupons.setVisibility(View.GONE);
                            rl_yescoupons.setVisibility(View.VISIBLE);
                        } else {
                            hasCoupons = false;
                            tv_nocoupons.setVisibility(View.VISIBLE);
                            rl_yescoupons.setVisibility(View.GONE);
                        }
                    }
                    // Chains the second request after this reply whatever the errorCode, so the
                    // two lookups never overlap; a parsing exception above skips it.
                    getUseCouponsInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
            }
        });
    }

    //获取当前订单使用优惠券信息
    private void getUseCouponsInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        VolleyRequestUtil.AddRequestPost(PayActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/getOneUnfinishedOrder", "", map, new VolleyListenerInterface(PayActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        Log.d("getusercoupsinfo", result.toString());
                        JSONObject jsonData2 = null;
                        // Rounds to exactly one decimal place, e.g. 72 formats as "72.0".
                        DecimalFormat df = new DecimalFormat("######0.0");
                        // JSONObject.get throws when "data" is absent, so that case ends in the
                        // catch block with no coupon shown.
                        if (result.get("data") != null) {
                            jsonData2 = result.getJSONObject("data");
                            rl_couponischoose.setVisibility(View.VISIBLE);
                            couponsid = jsonData2.get("id").toString();
                            if (jsonData2.get("coupon_type").toString().equals("0")) {//折扣
                                tv_fuhao5.setText("折扣券");
                                price2 = jsonData2.get("discount").toString();
                                tv_usecouponsprice.setText(price2+"折");
                                // discount is in tenths: "8" gives a = 0.8. With amount 90, youhui
                                // = 72.0, the saving shown is 90 − 72 = "18.0" and price, the
                                // amount to pay, is "72.0".
                                double a = 0.1 * (Double.parseDouble(price2.trim()));
                                double youhui = amount * a;
                                tv_youhuosumprice.setText(String.valueOf(df.format(amount - youhui)));
                                price = String.valueOf(df.format(amount * a));
                            } else if (jsonData2.get("coupon_type").toString().equals("1")) {//代金券
                                tv_fuhao5.setText("现金券");
                                price = jsonData2.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price+"0");
                                tv_youhuosumprice.setText(price+"0");
                                // Payable is the total minus the voucher, e.g. 90 − 20 gives b =
                                // 70.0 and price "70.0".
                                double b = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                // A voucher at or above the total, e.g. 100 on 90, clamps the
                                // payable amount to 0.0 and shows the whole total as the saving.
                                if (b <= 0) {
                                    b = 0.00;
                                    tv_youhuosumprice.setText(amount+"0");
                                }
                                price = String.valueOf(b);
                            } else if (jsonData2.get("coupon_type").toString().equals("2")) {
                                tv_fuhao5.setText("新人券");
                                price = jsonData2.get("free_voucher").toString();
                                tv_usecouponsprice.setText(price+"0");
                                tv_youhuosumprice.setText(price+"0");
                                double b = Double.parseDouble(df.format(amount - Double.parseDouble(price)));
                                if (b <= 0) {
                                    b = 0.00;
                                    tv_youhuosumprice.setText(amount+"0");
                                }
                                price = String.valueOf(b);
                            }
                            // After a clamped voucher this becomes "0.0", which makes the next pay
                            // skip the charge step.
                            youhuisum = price ;
                            tv_disanfangprice.setText(price+"0");
                            tv_shijipricetop.setText(price+"0");
                            btn_pay.setText("确认支付" + price + "0元");
                            rl_prices.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.d("sssss", error.toString());
            }
        });
    }

    //进行支付接口操作
    private void getData(String way) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);//订单ID
        params.put("pay_way", way);//支付方式(0微信，1支付宝)
        // Holds the server-side coupon or the one picked in CouponsActivity, whichever was applied
        // last.
        params.put("coupon_id", couponsid);//优惠券ID

        VolleyRequestUtil.RequestPost(PayActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/" +
                "payOrder", "", params, new VolleyListenerInterface(PayActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        // This is a string comparison, so it matches only the exact text "0.0", as
                        // String.valueOf(0.0) produces.
                        if (youhuisum.equals("0.0")) {
                            Intent intent = new Intent(PayActivity.this, ReviewActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            finish();
                        }else{
                            // tabCharge arrives as a JSON string rather than an object, so it is
                            // parsed again to read order_no.
                            String scharge = result.getJSONObject("data").getString("tabCharge");

                            JSONObject chargeTest = new JSONObject(scharge);
                            // Instead of opening a payment channel, this reports the order number
                            // straight to payOrderSucc.
                            orderPay_test(chargeTest.get("order_no").toString());

                        }
                    }
                    // Runs for any parsed reply, including nonzero errorCode and the branch that
                    // has just finished the screen.
                    ShowToast(result.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ShowToast("网络异常,请检查网络");
            }
        });

    }

    /**
     * The left title-bar button closes the screen; other buttons are ignored.
     */
    @Override
    protected void HandleTitleBarEvent(com.galvovo.miemie.activity.base.BaseActivity.TitleBar component, View v) {
        switch (component) {

            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理支付返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-attaches the channel-button listeners that PaymentTask.onPreExecute removed before
        // launching the payment.
        btnWeixin.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);

        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply is expected to carry extras; pay_result is passed on as
                // showMsg's title, which maps it to a message.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                showMsg(result, errorMsg, extraMsg);
            }
        }
        // Checked separately from the Pingpp block, so each returning screen is handled by its own
        // request code.
        if (requestCode == PAY_REQUESTCODE && resultCode == PAY_RESULTCODE) {
            // CouponsActivity returns price, price2, coupon_type, zhekou, youhuisum and id. The
            // local price2 here hides the field of the same name.
            price = data.getExtras().getString("price");
            String price2 = data.getExtras().getString("price2");
            String coupon_type = data.getExtras().getString("coupon_type");
            if (coupon_type.equals("0")) {//折扣
                tv_fuhao5.setText("折扣券");
                tv_usecouponsprice.setText(data.getExtras().get("zhekou").toString()+"折");
            } else if (coupon_type.equals("1")) {//代金券
                tv_fuhao5.setText("现金券¥");
                tv_usecouponsprice.setText(price);
            } else if (coupon_type.equals("2")) {
                tv_fuhao5.setText("新人券¥");
                tv_usecouponsprice.setText(price);
            }
            // Takes the payable figure computed by the coupon screen, so getData's "0.0" check
            // uses that screen's result.
            youhuisum =  data.getExtras().getString("youhuisum");
            couponsid = data.getExtras().getString("id");
            tv_youhuosumprice.setText(price2+"0");
            rl_couponischoose.setVisibility(View.VISIBLE);
            rl_prices.setVisibility(View.VISIBLE);
            tv_disanfangprice.setText(youhuisum+"0");
            tv_shijipricetop.setText(youhuisum+"0");
            btn_pay.setText("确认支付" + youhuisum + "0元");
        }

    }


    /**
     * Each view id matches at most one of these independent checks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_detailcharges) {
            Intent inten = new Intent(PayActivity.this, OrderDetailActivity.class);
            inten.putExtra("orderId", orderId);
            startActivity(inten);
        }
        if (v.getId() == R.id.btn_pay) {
            // Sends PAY_TYPE as "1" or "0".
            getData(String.valueOf(PAY_TYPE));
        }
        if (v.getId() == R.id.rl_alipay) {
            PAY_TYPE = 1;
            iv_alipaychoose.setVisibility(View.VISIBLE);
            iv_weichatchoose.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.rl_wechat) {
            PAY_TYPE = 0;
            iv_alipaychoose.setVisibility(View.GONE);
            iv_weichatchoose.setVisibility(View.VISIBLE);
        }
        // Opens the picker only when the server reported coupons, passing the undiscounted total
        // as pricesum.
        if (v.getId() == R.id.rl_usecoupons) {
            if (hasCoupons) {
                Intent intent = new Intent(PayActivity.this, CouponsActivity.class);
                intent.putExtra("mtype", "1");
                intent.putExtra("pricesum", String.valueOf(amount));
                startActivityForResult(intent, PAY_REQUESTCODE);
            }
        }
        // These two buttons change PAY_TYPE without moving the check marks that the row taps
        // update.
        if (v.getId() == R.id.btn_alipay) {
            PAY_TYPE = 1;
        }
        if (v.getId() == R.id.btn_weixin) {
            PAY_TYPE = 0;
        }

    }

    /**
     * Returns json unchanged and never reads url.
     */
    private static String postJson(String url, String json) throws IOException {

        return json;
    }

    /**
     * Bundles a channel, amount and charge string for PaymentTask; doInBackground reads only
     * charge.
     */
    class PaymentRequest {
        String channel;
        double amount;
        String charge;


        public PaymentRequest(String channel, double amount, String charge) {
            this.channel = channel;
            this.amount = amount;
            this.charge = charge;
        }
    }


    /**
     * Hands a charge string to Pingpp.createPayment. Channel buttons are detached first, and
     * onActivityResult restores them when Pingpp returns under REQUEST_CODE_PAYMENT.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            btnWeixin.setOnClickListener(null);
            btnAlipay.setOnClickListener(null);
        }


        @Override
        protected String doInBackground(PaymentRequest... pr) {
            String data;
            // Only the first request passed to execute is used.
            data = pr[0].charge;
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // A null charge shows a dialog whose title "请求出错" falls to showMsg's final branch, so
            // the user sees "支付失败".
            if (data == null) {
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
            } else {
                Pingpp.createPayment(PayActivity.this, data);
            }
        }
    }

    // 处理交易流程结果
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        //title 为 success 时提示支付成功，其他的都是支付失败
        if ("success".equals(title)) {
            str = "支付成功";
        } else if ("fail".equals(title)) {
            str = "支付失败";
        } else if ("cancel".equals(title)) {
            str = "支付失败：操作已取消";
        } else if ("invalid".equals(title)) {
            str = "支付失败：未安装支付插件";
        } else {
            str = "支付失败";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        // Only a "success" title moves on to ReviewActivity and closes this screen; every other
        // outcome simply dismisses the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if ("success".equals(title)) {
                    Intent intent = new Intent(PayActivity.this, ReviewActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }

            }
        });
        builder.create().show();
    }

    //测试支付
    private void orderPay_test(String orderNo) {
        // Posts the order number from payOrder's charge; on errorCode 0 the server message is
        // toasted.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        VolleyRequestUtil.RequestPost(PayActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/payOrderSucc", "", params, new VolleyListenerInterface(PayActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        ShowToast(result.getString("message"));
                    }
                    // Reloads the order's coupon info after any parsed reply, so the price views
                    // are refreshed from the server.
                    getUseCouponsInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
            }
        });
    }
}
