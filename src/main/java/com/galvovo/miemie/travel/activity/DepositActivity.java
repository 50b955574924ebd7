/*
 * Recharges the user's balance through the Ping++ payment SDK. On creation it shows the balance
 * passed in the intent and fetches the recharge packages, adding one tappable label per package to
 * a FlowLayout. Tapping a label selects that package and shows its bonus. The charge button needs
 * a selected package and a checked payment method, then posts them to the recharge endpoint, and
 * the returned tabCharge string goes through PaymentTask to Pingpp.createPayment. The button's
 * listener is removed while a payment runs and is restored in onActivityResult, where the SDK's
 * pay_result decides the toast.
 */
package com.galvovo.miemie.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.module.GoodsInfo;
import com.galvovo.miemie.travel.view.FlowLayout;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
    /**
     * The two boxes act as a radio pair: each click handler checks its own box and unchecks the
     * other.
     */
    private CheckBox cbWeixin, cbAlipay;
    private Button btnCharge;
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private TextView tvReturn, tvBalance;
    private String amount;
    /**
     * 0 means WeChat and 1 means Alipay; charge() sets it, and the async response reads it again
     * to pick the channel.
     */
    private int way;
    /**
     * Package chosen by tapping a label; it stays null until the first tap, and charge() checks
     * for that.
     */
    private GoodsInfo selectGood;
    private JSONObject charge = null;
    /**
     * Label tags store indexes into this list, so it must not change after the labels are built.
     */
    private List<GoodsInfo> goods = new ArrayList<>();
    private FlowLayout flowLayout;
    /**
     * Formats the bonus with one decimal place, so a bonus of 10 is shown as "10.0".
     */
    private DecimalFormat df = new DecimalFormat("0.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_deposit);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.deposit));
        cbWeixin = (CheckBox) findViewById(R.id.cb_weixin);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        btnCharge = (Button) findViewById(R.id.btn_charge);
        tvReturn = (TextView) findViewById(R.id.tv_return);
        tvBalance = (TextView) findViewById(R.id.tv_curr_remaining);
        cbWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbWeixin.setChecked(true);
                cbAlipay.setChecked(false);
            }
        });
        cbAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbAlipay.setChecked(true);
                cbWeixin.setChecked(false);
            }
        });
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                charge();
            }
        });
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        // Runs after the views are bound, because it writes to tvBalance and adds labels to
        // flowLayout.
        initView();
    }

    private void charge() {
        // The package is checked before the payment method, so when neither is chosen only the
        // amount prompt appears.
        if (selectGood == null) {
            ShowToast("请选择充值金额");
        } else {
            if (cbWeixin.isChecked()) {
                way = 0; //微信充值
            } else if (cbAlipay.isChecked()) {
                way = 1; //支付宝充值
            } else {
                ShowToast("请选择充值方式");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("pay_way", String.valueOf(way));
            // pay_money comes from the package's actual cost and recharge_money from its recharge
            // cost.
            params.put("pay_money", String.valueOf(selectGood.getActual_cost()));
            params.put("recharge_money", String.valueOf(selectGood.getRecharge_cost()));
            VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/recharge", "", params, new VolleyListenerInterface(this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        if (result.getInt("errorCode") == 0) {
                            String c = result.getJSONObject("data").getString("tabCharge");
                            // way only picks the channel label; the charge string from the server
                            // is what reaches the SDK.
                            if (way == 1) {
                                new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, c));
                            } else {
                                new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, c));
                            }
                        }
                        // Shown for any errorCode; on success it appears alongside the payment
                        // screen.
                        ShowToast(result.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the charge to the SDK in three steps: onPreExecute detaches the charge button,
     * doInBackground returns the charge string unchanged, and onPostExecute starts the payment on
     * the UI thread.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            // Taps on the button do nothing until onActivityResult sets a new listener, so a
            // second charge cannot be started while a payment is in progress.
            btnCharge.setOnClickListener(null);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {

            PaymentRequest paymentRequest = pr[0];
            String json = paymentRequest.charge;
            return json;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data == null) {
                ShowToast("请求出错, 请检查URL, URL无法获取charge");
            } else {
                // The SDK reports back through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                Pingpp.createPayment(DepositActivity.this, data);
            }
        }
    }

    /**
     * Carries a channel name and the raw charge JSON text into PaymentTask.
     */
    class PaymentRequest {
        String channel;
        String charge;

        public PaymentRequest(String channel, String charge) {
            this.channel = channel;
            this.charge = charge;
        }
    }

    private void initView() {
        // The extra is shown as given, with the yuan unit appended; if the extra is missing, the
        // label reads "null元".
        String balance = getIntent().getStringExtra("balance");
        tvBalance.setText(balance + "元");
        Map<String, String> params = new HashMap<>();
        VolleyRequestUtil.RequestPost(this,
                "http://203.0.113.10:8888/rest/api/travel/mobile/getGoodsModel", "", params, new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // Needs errorCode 0 and a non-empty tabGoodsModelList before parsing;
                            // otherwise no labels are added.
                            if (result.getInt("errorCode") == 0 && result.getJSONObject("data").get("tabGoodsModelList") != null
                                    && !"[]".equals(result.getJSONObject("data").getString("tabGoodsModelList"))) {
                                goods = new Gson().fromJson(result.getJSONObject("data").getString("tabGoodsModelList"), new TypeToken<ArrayList<GoodsInfo>>() {
                                }.getType());
                                // Labels are added in the server's order.
                                for (GoodsInfo item : goods) {
                                    addItem(item);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

    }

    private void addItem(GoodsInfo item) {
        // The label text is only the recharge cost.
        String name = String.valueOf(item.getRecharge_cost());
        // Every label gets the same 75 by 30 dp size and 10 dp margins, whatever its text length.
        int itemHeight = dip2px(this, 30);
        int length = name.length();
        int itemWidth = dip2px(this, 75);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(itemWidth, itemHeight);
        lp.setMargins(dip2px(this, 10), dip2px(this, 10), dip2px(this, 10), dip2px(this, 10));
        final TextView tv = new TextView(this);
        tv.setPadding(dip2px(this, 15), 0, dip2px(this, 15), 0);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setLines(2);
        // The tag is the item's index in goods, which the click handler uses to find the package
        // again.
        tv.setTag(goods.indexOf(item));
        tv.setBackgroundResource(R.drawable.btn_unchecked);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every label before highlighting the tapped one, so only one looks
                // selected.
                clearSelections();
                v.setBackgroundResource(R.drawable.radius_blue_bg);
                ((TextView) v).setTextColor(Color.WHITE);
                selectGood = goods.get(Integer.valueOf(v.getTag().toString()));
                // The bonus is the recharge cost minus the actual cost, so values of 100 and 90
                // show "10.0元".
                tvReturn.setText(df.format(selectGood.getRecharge_cost() - selectGood.getActual_cost()) + "元");
            }
        });
        flowLayout.addView(tv, lp);
    }

    /**
     * Casts each child to TextView, so flowLayout must hold only labels of that type.
     */
    private void clearSelections() {
        int count = flowLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            flowLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_unchecked);
            ((TextView) flowLayout.getChildAt(i)).setTextColor(Color.GRAY);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 75 dp at density 1.5 gives
     * 112.5 + 0.5 = 113.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * The inverse of dip2px, with the same rounding: 113 px at density 1.5 gives 75.33 + 0.5,
     * stored as 75.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores the charge listener first, whatever the request code, so the button works again
        // once the payment screen closes.
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // pay_result is compared with success, fail, cancel and invalid; cancel shows
                // nothing, and each of the others shows a toast.
                if ("success".equals(result)) {
                    ShowToast("支付成功");
                } else if ("fail".equals(result)) {
                    // extra_msg is read, but only error_msg appears in the toast.
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                    ShowToast("支付失败:" + errorMsg);
                } else if ("cancel".equals(result)) {
                } else if ("invalid".equals(result)) {
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                    ShowToast("支付失败:" + errorMsg);
                }
            }
        }
    }

    /**
     * The dialog text depends only on title: success, fail, cancel and invalid each map to a fixed
     * message, and any other title reads as a failure. Only confirming a success dialog closes the
     * screen.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        if ("success".equals(title)) {
            str = "充值成功";
        } else if ("fail".equals(title)) {
            str = "充值失败";
        } else if ("cancel".equals(title)) {
            str = "充值失败：操作已取消";
        } else if ("invalid".equals(title)) {
            str = "充值失败：未安装支付插件";
        } else {
            str = "充值失败";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if ("success".equals(title)) {
                    finish();
                }
            }
        });

        builder.create().show();
    }
}
