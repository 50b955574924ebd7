/*
 * Shows the cost breakdown of one order, whose id comes in the "orderId" intent extra. It posts
 * that id to the server and reads data.tabPay from a response with errorCode 0. Gson maps that
 * object to PayInfo, and setData writes its fields into the text views. The complain button places
 * a direct phone call to AppConstant.COMPLAIN_TEL, but only once the CALL_PHONE runtime permission
 * is held. On Android 6.0 and later a missing permission starts a request and the tap ends with a
 * toast, so the user taps again after granting. The rule button opens PriceRuleActivity.
 */
package com.galvovo.miemie.travel.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.PayInfo;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    private Button btnComplain;
    private Button btnRule;
    private String orderId;
    private TextView tvTotalCost;
    private TextView tvDistanceCost;
    private TextView tvDurationCost;
    private TextView tvDistance;
    private TextView tvDuration;
    private TextView tvPayway;
    private TextView tvPayAmount;
    private TextView tvNight;
    /**
     * The pay-way row, hidden by setData unless pay_status is 1.
     */
    protected AutoRelativeLayout lay_pay_way;
    /**
     * Request code that onRequestPermissionsResult matches to tell this permission prompt apart.
     */
    private static final int REQUEST_CALL_PHONE = 0;
    /**
     * Set at creation from the permission check and updated when the permission dialog returns.
     */
    private boolean hasCall = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_order_detail);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("查看明细");
        // A missing extra leaves orderId null, and it goes into the request params that way.
        orderId=getIntent().getStringExtra("orderId");
        btnComplain= (Button) findViewById(R.id.btn_complain);
        btnComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A denied check has already asked for the permission; the tap stops here, and no
                // call starts until a later tap finds it granted.
                if (!mayRequestCallPhone()) {
                    ShowToast("请开启电话权限");
                    return;
                }
                Intent intent = new Intent();
                //指定动作
                intent.setAction(Intent.ACTION_CALL);
                //指定数据
                intent.setData(Uri.parse("tel:"+AppConstant.COMPLAIN_TEL));
                // ACTION_CALL dials at once with no dialer confirmation, which is why CALL_PHONE
                // must be checked first.
                startActivity(intent);
            }
        });
        btnRule= (Button) findViewById(R.id.btn_rule);
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderDetailActivity.this,PriceRuleActivity.class);
                startActivity(intent);

            }
        });

        tvTotalCost= (TextView) findViewById(R.id.tv_total_cost);
        tvDistance= (TextView) findViewById(R.id.tv_total_distance);
        tvDistanceCost= (TextView) findViewById(R.id.tv_cost_distance);
        tvDuration= (TextView) findViewById(R.id.tv_total_duration);
        tvDurationCost= (TextView) findViewById(R.id.tv_cost_duration);
        tvPayway= (TextView) findViewById(R.id.tv_payway);
        tvPayAmount= (TextView) findViewById(R.id.tv_pay_amount);
        tvNight= (TextView) findViewById(R.id.tv_cost_night);
        lay_pay_way= (AutoRelativeLayout) findViewById(R.id.lay_pay_way);

        // Checking at creation means that on 6.0 and later the permission prompt appears as soon
        // as the screen opens, if the permission is not yet granted.
        hasCall = mayRequestCallPhone();
        initData();
    }

    private void initData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/getOrderInfo",
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // Any other errorCode, or a parse failure caught below, leaves the
                            // views with their layout defaults.
                            if (result.getInt("errorCode") == 0) {
                                // tabPay is turned back into JSON text so Gson can map it onto
                                // PayInfo.
                                String info=result.getJSONObject("data").get("tabPay").toString();
                                PayInfo payInfo=new Gson().fromJson(info,PayInfo.class);
                                setData(payInfo);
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
    /**
     * Below API 23 permissions are granted at install, so this returns true. From API 23 on, a
     * missing permission fires an asynchronous request and returns false at once; the answer
     * arrives later in onRequestPermissionsResult.
     */
    private boolean mayRequestCallPhone() {
        boolean rs = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                rs = false;
            }
        }
        return rs;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALL_PHONE) {
            // grantResults is empty when the request is interrupted, and that counts as not
            // granted.
            hasCall = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Map values are joined with the text as they are, so a mileCost of 12.5 shows "12.5元", and a
     * missing key shows "null元".
     */
    private void setData(PayInfo payInfo){
        Map<String,Object> map=payInfo.getInfo();
        tvTotalCost.setText(String.valueOf(map.get("totalCost")));
        tvDistanceCost.setText(map.get("mileCost")+"元");
        tvDurationCost.setText(map.get("timeCost")+"元");
        tvNight.setText(map.get("nightCost")+"元");
        tvDistance.setText("里程（"+map.get("mileKM")+"公里）");
        tvDuration.setText("时长费（"+map.get("minute")+"分钟）");
        // Only a pay_status of 1 shows the pay way: pay_way 0 picks the first label and any other
        // value the second.
        if (payInfo.getPay_status()==1){
            if (payInfo.getPay_way()==0){
                tvPayway.setText("微信支付");
            }else {
                tvPayway.setText("支付宝支付");
            }
        }else {
            // Any other status hides the whole pay-way row, but the amount below is still filled
            // in.
            lay_pay_way.setVisibility(View.GONE);
        }
        tvPayAmount.setText(String.valueOf(payInfo.getPay_amount())+"元");
    }


    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // LEFT is the back arrow set with setNavBtn, and it closes the screen.
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
