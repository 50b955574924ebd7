/*
 * Lists the user's ride orders and, when one is tapped, opens a follow-up screen chosen by that
 * order's status. Each onResume posts the user id. On errorCode 0 the callback parses
 * data.tshareOrders into orders with Gson, reverses it, shows either the empty image or the list,
 * and sends a handler message that runs setOrderView. setOrderView builds the rows and installs a
 * SimpleAdapter and a click listener. The orders field is shared by the callback, the row builder
 * and the listener, and list positions index straight into it.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.map.InOrderActivity;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.activity.pay.PayForRecordActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.domain.TshareOrder;
import com.galvovo.miemie.util.AppUtils;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MineTripActivity extends BaseActivity {

    protected ListView list_trip;
    /**
     * Replaced wholesale on each successful response. Adapter row i is built from element i, which
     * the click listener depends on.
     */
    private List<TshareOrder> orders;
    private ImageView iv_no_trip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_trip);
        setTitle(getString(R.string.person_trip));
        setNavBtn(R.mipmap.iv_back, "");
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar _component, View _view) {
        if (_component.equals(TitleBar.LEFT)) {
            finish();
        }
    }


    private void initView() {
        // The callback and setOrderView use list_trip without looking it up, so they rely on this
        // binding call; iv_no_trip is looked up explicitly on the next line.
        ViewBindUtil.bindViews(this, getWindow().getDecorView());
        iv_no_trip = (ImageView) findViewById(R.id.iv_no_trip);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes order statuses after returning from any of the
        // screens opened on click.
        getOrders();
    }

    /**
     * 获取约车订单
     */
    private void getOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls.QUERY_ORDERLIST,
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            int errorCode = result.getInt("errorCode");
                            if (errorCode == 0) {
                                GsonBuilder gsonb = new GsonBuilder();
                                // Date strings in the reply that follow this pattern, including
                                // seconds, are parsed with it.
                                Gson gson = gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                // A JSON null for tshareOrders parses to null, which the checks
                                // below treat like an empty list.
                                orders = gson.fromJson(result.getJSONObject("data").get("tshareOrders").toString(),new TypeToken<List<TshareOrder>>() {
                                } .getType());
                                if (orders != null) {
                                    // Reversing shows the reply's last order first; for example,
                                    // [A, B, C] becomes [C, B, A]. The click listener indexes this
                                    // reversed list.
                                    Collections.reverse(orders);
                                }
                                // Visibility is set directly in the callback, before the handler
                                // builds the rows.
                                if (orders == null || orders.size() == 0) {
                                    iv_no_trip.setVisibility(View.VISIBLE );
                                    list_trip.setVisibility(View.GONE);
                                } else {
                                    iv_no_trip.setVisibility(View.GONE);
                                    list_trip.setVisibility(View.VISIBLE);

                                }
                                // setOrderView runs later, when the handler processes this
                                // message.
                                handler.sendEmptyMessage(handler_key.GETORDERLIST_SUCCESS.ordinal());
                            } else {
                                // A non-zero errorCode leaves orders from the previous successful
                                // response in place, so visibility follows those orders and the
                                // list keeps showing them.
                                if (orders == null || orders.size() == 0) {
                                    iv_no_trip.setVisibility(View.VISIBLE);
                                    list_trip.setVisibility(View.GONE);
                                } else {
                                    iv_no_trip.setVisibility(View.GONE);
                                    list_trip.setVisibility(View.VISIBLE);

                                }
                            }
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

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.what is turned back into a key by ordinal, and an out-of-range value is
                // caught below.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETORDERLIST_SUCCESS:
                        setOrderView();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds every row from the current orders list and replaces both the adapter and the click
     * listener.
     */
    private void setOrderView() {
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        SimpleAdapter listAdapter = null;
        for (TshareOrder item : orders) {
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("startTime", format.format(item.getStartTime()));
            // A null amount shows as "0.0元", and 12.5 shows as "12.5元".
            order.put("orderAmount", (item.getOrderAmount() == null ? 0D : item.getOrderAmount()) + "元");
            order.put("startPointName", item.getStartPointName());
            order.put("endPointName", item.getEndPointName());
            // The raw status code is turned into display text by AppUtils.getStatus.
            order.put("orderStatus", AppUtils.getStatus(item.getOrderStatus()));
            lists.add(order);
        }
        // If the constructor throws, listAdapter stays null and the list is given no adapter.
        try {
            listAdapter = new SimpleAdapter(this, lists, R.layout.item_person_trip,
                    new String[]{"startTime", "orderAmount", "startPointName", "endPointName", "orderStatus"},
                    new int[]{R.id.trip_time, R.id.trip_cost, R.id.text_start, R.id.text_end, R.id.record_type});
        } catch (Exception e) {
            e.printStackTrace();
        }
        list_trip.setAdapter(listAdapter);
        // The listener reads orders when an item is clicked, so it always follows the most
        // recently loaded list.
        list_trip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //地图详情
                if ("1".equals(orders.get(position).getOrderStatus())) {
                    //乘客未上车
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orders.get(position).getId());
                    intent.setClass(MineTripActivity.this, InOrderActivity.class);
                    startActivity(intent);
                } else if ("5".equals(orders.get(position).getOrderStatus())) {
                    //充值完成，等司机确定(代收费)
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orders.get(position).getId());
                    intent.setClass(MineTripActivity.this, DriverChargingActivity.class);
                    startActivity(intent);
                } else if ("10".equals(orders.get(position).getOrderStatus())) {
                    //司机支付完成
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orders.get(position).getId());
                    intent.putExtra("payId", orders.get(position).getPayId());
                    // Statuses "10" and "15" open the same screen and are told apart only by this
                    // type value, 1 or 2.
                    intent.putExtra("type", 1);
                    intent.setClass(MineTripActivity.this, PayForRecordActivity.class);
                    startActivity(intent);

                } else if ("15".equals(orders.get(position).getOrderStatus())) {
                    //乘客已支付
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orders.get(position).getId());
                    intent.putExtra("payId", orders.get(position).getPayId());
                    intent.putExtra("type", 2);
                    intent.setClass(MineTripActivity.this, PayForRecordActivity.class);
                    startActivity(intent);
                } else if ("20".equals(orders.get(position).getOrderStatus())) {
                    //已评价

                } else if ("25".equals(orders.get(position).getOrderStatus())) {
                    //已取消
                }
            }
        });

    }

    private enum handler_key {
        /**
         * Both sides use ordinal(), so the message codes stay consistent if these constants are
         * reordered.
         */
        GETORDERLIST_SUCCESS, GETORDERLIST_FAILD
    }
}
