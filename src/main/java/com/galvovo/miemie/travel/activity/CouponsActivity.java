/*
 * Shows the user's coupons and, when opened to apply one, returns the chosen coupon and the
 * computed amounts to the caller. The launching intent's mtype picks the mode: "1" loads today's
 * usable coupons and needs a pricesum extra, while "0" loads all coupons for browsing. Every
 * onResume posts the uid to the chosen endpoint, rebuilds list from data.tabCouponList and sets a
 * new CouponItemAdapter. In selection mode, a row tap works out the amounts from the coupon type
 * and pricesum, then finishes with result code 1.
 */
package com.galvovo.miemie.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.adapter.CouponItemAdapter;
import com.galvovo.miemie.travel.module.CouponsInfo;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券
 *
 */
public class CouponsActivity extends Activity {

    private TextView header_left_btn;

    private TextView header_right_btn;

    private ListView lv_coupons;

    private LayoutInflater inflater;

    private CouponItemAdapter adapter;

    /**
     * Path appended to the API base; initView sets it only for mtype "1" or "0".
     */
    private String URL_PATH;

    private String mtype;
    /**
     * Order total as text; it is read only in selection mode and parsed as a double on each row
     * tap.
     */
    private String pricesum;

    /**
     * Rebuilt from each response; row taps index into it by position, so it must stay in step with
     * what the adapter shows.
     */
    private List<CouponsInfo> list;

    /**
     * Scratch value, overwritten for each coupon while the response is parsed.
     */
    private String coupontype;

    /**
     * Sent in place of RESULT_OK (-1) when a coupon is picked.
     */
    private int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_coupon);
        AppManager.getAppManager().addActivity(this);
        initView();

    }

    private void initView() {
        // getExtras() must be non-null and must hold mtype, or this throws before any view is
        // bound.
        mtype = getIntent().getExtras().get("mtype").toString();
        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_right_btn = (TextView) findViewById(R.id.header_right_btn);

        inflater = LayoutInflater.from(this);
        lv_coupons = (ListView) findViewById(R.id.lv_coupons);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        header_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if (mtype.equals("1")) {//使用奖券
            URL_PATH = "/travel/mobile/getTodayCoupon";
            pricesum = getIntent().getExtras().get("pricesum").toString();
            lv_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("coupon_type", list.get(position).getCouponstype());
                    // Rounds to one decimal place, so a value like 19.99999999999999 is written as
                    // "20.0".
                    DecimalFormat df = new DecimalFormat("######0.0");
                    String price = list.get(position).getPrice();
                    String price2 = price;
                    // For a discount coupon, price holds the discount figure scaled by 0.1. For
                    // example, discount 8 with pricesum 100 gives a = 0.8 and price = 100 - 80 =
                    // "20.0".
                    if (list.get(position).getCouponstype().equals("0")) {//如果是折优惠券
                        intent.putExtra("zhekou", price);
                        double a = 0.10 * Double.parseDouble(price.trim());//抵扣比
                        price = String.valueOf(df.format(Double.parseDouble(pricesum)
                                - Double.parseDouble(pricesum) * a));
                        price2 = price;
                    }
                    // b is pricesum minus price: the discount case above gives 100 - 20 = 80.0,
                    // and a cash coupon of 30 on 100 gives 70.0.
                    double b = Double.parseDouble(df.format(Double.parseDouble(pricesum)
                            - Double.parseDouble(price)));
                    // When price reaches or exceeds the total, for example a cash coupon of 120 on
                    // 100, b is clamped to 0 and price2 becomes pricesum, so price2 is capped at
                    // the total.
                    if (b <= 0) {
                        b = 0;
                        price2 = pricesum;
                    }
                    intent.putExtra("price", price);
                    intent.putExtra("price2", price2);
                    intent.putExtra("youhuisum", String.valueOf(b));
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            });

        } else if (mtype.equals("0")) {
            URL_PATH = "/travel/mobile/getAllCoupon";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here instead of in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        initData();
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api" + URL_PATH, "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {

                        list = new ArrayList<CouponsInfo>();
                        SimpleDateFormat sd = new SimpleDateFormat("yyy-MM-dd");
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("tabCouponList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CouponsInfo couponsInfo = new CouponsInfo();
                            JSONObject temp = (JSONObject) jsonArray.get(i);
                            coupontype = temp.get("coupon_type").toString();
                            couponsInfo.setCouponstype(coupontype);
                            couponsInfo.setId(temp.get("id").toString());
                            // coupon_type decides the title and the price field: 0 reads discount,
                            // while 1 and 2 read free_voucher. Any other type leaves the title and
                            // price unset.
                            if (coupontype.equals("0")) {
                                couponsInfo.setTitle("折扣券");
                                couponsInfo.setPrice(temp.get("discount").toString());
                            } else if (coupontype.equals("1")) {
                                couponsInfo.setTitle("现金券");
                                couponsInfo.setPrice(temp.get("free_voucher").toString());
                            } else if (coupontype.equals("2")) {
                                couponsInfo.setTitle("新人券");
                                couponsInfo.setPrice(temp.get("free_voucher").toString());
                            }

                            // start_time and end_time are millisecond timestamps, turned into
                            // dates for the validity text.
                            Date date = new Date(Long.parseLong(temp.get("start_time").toString()));
                            Date date2 = new Date(Long.parseLong(temp.get("end_time").toString()));
                            couponsInfo.setContext("有效期" + sd.format(date) + "至" + sd.format(date2));
                            list.add(couponsInfo);
                        }
                        // Each response builds a fresh adapter instead of refreshing the old one.
                        setData(list);

                    }

                } catch (Exception e) {
                    // A missing key or a bad number in any item aborts the whole list, so the
                    // previous adapter stays on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });

    }


    private void setData(List<CouponsInfo> list) {

        adapter = new CouponItemAdapter(CouponsActivity.this, list);
        lv_coupons.setAdapter(adapter);

    }

}
