/*
 * Lets a user pay the deposit shortfall or ask for the deposit back. Amounts come from Intent
 * extras. Paying posts a recharge request, takes the charge string from the server's reply and
 * passes it through PaymentTask to Pingpp.createPayment, which opens the payment screen. The
 * outcome comes back in onActivityResult, and on success a Handler message opens
 * MinePackageActivity. The pay button is detached in PaymentTask.onPreExecute and reattached in
 * onActivityResult, so only one payment can run at a time.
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
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pingplusplus.android.Pingpp;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.person.MinePackageActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.MSGDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CashPledgeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays 0 until a checkbox is checked, then 1 for WeChat or 2 for Alipay; it is sent as payWay
     * and also picks the Pingpp channel.
     */
    private int payWay=0;

    /**微信支付*/
    private static final String CHANNEL_WECHAT = "wx";
    /**支付宝*/
    private static final String CHANNEL_ALIPAY = "alipay";
    /**
     * These views are only used after ViewBindUtil.bindViews runs in initView, and nothing else in
     * this class assigns them, so they depend on that call.
     */
    private TextView tx_should_pay;
    private TextView tv_chargeValue;
    private TextView tv_payed;
    private Button btn_pay;
    private Button btn_return;
    private CheckBox cb_wx_pay;
    private CheckBox cb_ali_pay;
    /**
     * Amount still owed; initView recomputes it, so the chargeValue extra it first reads is always
     * replaced.
     */
    private double payValue;
    private double minCashPledge;
    private double myCashPledge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_pledge);
        setTitle(getString(R.string.package_deposit));
        setNavBtn(R.mipmap.iv_back,"");
        // Must run after setContentView, because binding reads views from the decor view.
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // The left title bar button just closes the screen with no result.
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }

    private void initView() {
        ViewBindUtil.bindViews(this,getWindow().getDecorView());
        payValue = getIntent().getDoubleExtra("chargeValue", 0);
        minCashPledge = getIntent().getDoubleExtra("minCashPledge", 0);
        myCashPledge = getIntent().getDoubleExtra("myCashPledge", 0);

        // Shortfall is standard minus paid, e.g. standard 299 and paid 100 shows 199.0 and
        // payValue 199; if paid is at least the standard, both become 0 and paying is refused.
        if (minCashPledge>myCashPledge) {
            tv_chargeValue.setText((minCashPledge-myCashPledge)+"");
            payValue=(minCashPledge-myCashPledge);
        }else{
            tv_chargeValue.setText("0.0");
            payValue=0;
        }
        tx_should_pay.setText("用车押金标准："+"\u00A5"+minCashPledge+"元" );
        tv_payed.setText(myCashPledge+"");

        // Together the two listeners act like a radio group: checking one box unchecks the other,
        // and unchecking a box leaves payWay as it was.
        cb_wx_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    payWay=1;
                    cb_ali_pay.setChecked(false);
                }

            }
        });
        cb_ali_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    payWay=2;
                    cb_wx_pay.setChecked(false);
                }
            }
        });
        btn_pay.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.btn_pay:
                // The exact == 0 test works because initView sets the literal 0 when nothing is
                // owed; next a payment method must be checked.
                if (payValue==0){
                    ShowToast("无需重复交纳押金");
                }else if(!cb_ali_pay.isChecked()&&!cb_wx_pay.isChecked()){
                    ShowToast("请选择支付方式");
                }else {
                    rechargeCashPledge();
                }
                break;
            case  R.id.btn_return:
                // Refunds are offered only when some deposit is recorded, and only after the user
                // confirms in the dialog; cancel does nothing.
                if (myCashPledge==0){
                    ShowToast("您还未交纳押金");
                }else {
                    new MSGDialog(this).builder()
                            .setMsg("您确定要退还押金吗？")
                            .setSure("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refundCashPledge();
                                }
                            }).setCancel("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
                break;

        }

    }

    /**
     * Asks the server to create a charge for payValue using the chosen method, then starts the
     * client-side payment with it.
     */
    private void rechargeCashPledge() {


        Map paras = new HashMap<>();
        paras.put("uid", LocationApplication.uid);
        paras.put("payMoney",payValue);
        paras.put("payWay",payWay);
        // chargeType 2 is sent when some deposit already exists (a top-up), and 1 for a first
        // payment.
        if (myCashPledge>0){
            paras.put("chargeType",2);
        }else {
            paras.put("chargeType",1);
        }
        VolleyRequestUtil.RequestPost(this, "https://203.0.113.1/app/rest/api" + Urls.RECHARGE_CASH_PLEDGE, "", paras, new VolleyListenerInterface(
                this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        // The server's charge object is turned into a JSON string and passed to
                        // Pingpp without change.
                        String scharge = result.getJSONObject("data").get("charge").toString();
                        // Here payWay is 1 or 2, since onClick needs a checked box: 2 maps to
                        // Alipay, anything else to WeChat.
                        if (payWay == 2)
                            new CashPledgeActivity.PaymentTask().execute(new CashPledgeActivity.PaymentRequest(CHANNEL_ALIPAY, payValue,scharge));
                        else {
                            new CashPledgeActivity.PaymentTask().execute(new CashPledgeActivity.PaymentRequest(CHANNEL_WECHAT, payValue,scharge));
                        }

                    } else {
                        // A nonzero errorCode shows the server's message and starts no payment.
                        ShowToast(result.get("message").toString());
                    }


                } catch (Exception e) {
                    // Missing keys or a bad reply end up here, with no toast shown.
                    e.printStackTrace();
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
                ShowToast("网络异常,请检查网络");
            }
        });

    }
    /**
     * Sends only the uid. Any reply that parses shows the server's message and closes the screen.
     */
    private void refundCashPledge() {


        Map paras = new HashMap<>();
        paras.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, "https://203.0.113.1/app/rest/api" + Urls.REFUND_CASH_PLEDGE, "", paras, new VolleyListenerInterface(
                this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {

                    }
                    ShowToast( result.get("message").toString());
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors are only logged; the screen stays open.
                Log.e("onErrorResponse", error.toString());

            }
        });

    }
    /**
     * Turns msg.what back into a handler_key by ordinal. Only PAYRESULT_SUCCESS has a case; it
     * opens the package screen and closes this one. A code out of range throws and is caught.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (handler_key.values()[msg.what]) {
                    case PAYRESULT_SUCCESS:
                        Intent intent = new Intent();
                        intent.setClass(CashPledgeActivity.this,MinePackageActivity.class);
                        startActivity(intent);
                        finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reattaches the pay listener that PaymentTask.onPreExecute removed, whatever the request
        // code or result.
        btn_pay.setOnClickListener(this);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Pingpp reports the outcome as a pay_result string extra.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付失败
                 */
                if ("success".equals(result)) {
                    ShowToast("支付成功");
                    // Navigation goes through the handler using the enum's ordinal as the message
                    // code.
                    handler.sendEmptyMessage(handler_key.PAYRESULT_SUCCESS.ordinal());
                } else if ("fail".equals(result)) {
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    // fail and invalid both show the error_msg extra; cancel shows nothing.
                    ShowToast("支付失败:"+errorMsg);
                } else if ("cancel".equals(result)) {

                } else if ("invalid".equals(result)) {
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    ShowToast("支付失败:"+errorMsg);
                }
            }
        }
    }


    /**
     * Ordinals serve as Message.what codes, so reordering the constants changes the codes.
     */
    private enum handler_key {
        PAYRESULT_SUCCESS, PAYRESULT_FAILD
    }

    /**
     * Holds one payment's channel, amount and server charge; PaymentTask reads only the charge.
     */
    class PaymentRequest {
        public PaymentRequest(String _channel, double _amount,String _charge) {
            channel = _channel;
            amount = _amount;
            charge = _charge;
        }

        String channel;
        double amount;
        String charge;
    }

    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {
            // Stops further taps from starting a second payment until onActivityResult reattaches
            // the listener.
            btn_pay.setOnClickListener(null);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            //使用服务器返回的charge
            String json=pr[0].charge;

            // No background work is done; the charge string is returned unchanged for
            // onPostExecute.
            return json;
        }
        @Override
        protected void onPostExecute(String data) {

            // A null charge shows a retry toast. Otherwise Pingpp starts its payment activity,
            // whose result arrives in onActivityResult with REQUEST_CODE_PAYMENT.
            if (data == null) {
                ShowToast("支付失败，请重试！");
            }else {
                Pingpp.createPayment(CashPledgeActivity.this, data);
            }

        }

    }

}
