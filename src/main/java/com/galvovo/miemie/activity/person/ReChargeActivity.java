/*
 * Shows a recharge screen whose amount grid is built from server-side recharge rules. initView
 * sets up a three-column grid with an empty adapter, then fetches the rules by POST; on errorCode
 * 0 the rules are parsed with Gson and a message is posted to the handler. The handler calls
 * setChargeView, which fills the grid with one amount item per rule plus a trailing "other" item
 * and attaches the recharge button's listener. That button starts PayDepositActivity with the
 * adapter's chosen value and payType 2.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.pay.PayDepositActivity;
import com.galvovo.miemie.adapter.ChargeAdapter;
import com.galvovo.miemie.domain.TshareRechargeRule;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.ItemModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReChargeActivity extends BaseActivity {
    /**
     * Replaced with a new list on every getData or getDatas call.
     */
    ArrayList<ItemModel> list;
    private RecyclerView recyclerView;
    private ChargeAdapter adapter;
    private TextView tv_balance;
    private TextView tv_charge;
    private List<TshareRechargeRule> chargeRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(getString(R.string.package_recharge));
        setNavBtn(R.mipmap.iv_back, "", 0, getString(R.string.text_exchange));
        setRightTextColor(getResources().getColor(R.color.color_green));
        initView();
    }


    private void initView() {
        // recyclerView and tv_charge are never assigned elsewhere in this class, so they must be
        // set by this call before the lines below use them.
        ViewBindUtil.bindViews(this, getWindow().getDecorView());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter exists before the request starts, so the handler always has a target to
        // fill.
        recyclerView.setAdapter(adapter = new ChargeAdapter());
        getRechargeRule();
    }

    public ArrayList<ItemModel> getData() {
        list = new ArrayList<>();
        // i runs from 1 to 8, giving the amounts 20, 40, … 160.
        for (int i = 1; i < 9; i++) {
            String count = i * 20 + "元";
            list.add(new ItemModel(ItemModel.AMOUNT, count));
        }
        list.add(new ItemModel(ItemModel.OTHER, null));
        return list;
    }

    public ArrayList<ItemModel> getDatas() {
        list = new ArrayList<>();
        // chargeRules is only non-null after a successful fetch; the only caller here runs from
        // the handler after that assignment. A rule amount of 50 becomes "50元".
        for (TshareRechargeRule rule : chargeRules) {
            String count = rule.getRechargeMoney() + "元";
            list.add(new ItemModel(ItemModel.AMOUNT, count));
        }
        list.add(new ItemModel(ItemModel.OTHER, null));
        return list;
    }

    private void setChargeView() {
        adapter.replaceAll(getDatas());
        // This class attaches no listener to the button until the rules have loaded.
        tv_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getChargeValue();
                Intent intent = new Intent();
                intent.putExtra("chargeValue", adapter.getChargeValue());
                intent.putExtra("payType", 2);
                intent.setClass(ReChargeActivity.this, PayDepositActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getRechargeRule() {
        String url = "http://203.0.113.1/app/rest/api" + Urls.GET_CHARGERULE;
        Map<String, String> map = new HashMap<>();
        VolleyRequestUtil.RequestPost(ReChargeActivity.this, url, "", map, new VolleyListenerInterface(ReChargeActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            // Only errorCode 0 is parsed; any other code is ignored and the grid
                            // stays empty.
                            int error = result.getInt("errorCode");
                            if (error == 0) {
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:SS").create();
                                Type listType = new TypeToken<List<TshareRechargeRule>>() {
                                }.getType();
                                // The "tshareRechargeRules" array is turned back into JSON text
                                // and parsed by Gson into a typed list.
                                chargeRules = gson.fromJson(result.getJSONObject("data").get("tshareRechargeRules").toString(), listType);
                                // The enum ordinal is the message code, and handleMessage turns it
                                // back into a constant.
                                handler.sendEmptyMessage(handler_key.GETCHARGERULE_SUCCESS.ordinal());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }
                }
        );
    }


    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
        }
    }

    /**
     * The declaration order sets the ordinals used as message codes on both the sending and
     * receiving side.
     */
    private enum handler_key {
        //网络请求结果
        GETCHARGERULE_SUCCESS, GETCHARGERULE_FAILD,
    }

    /**
     * Created with no Looper argument during construction, so messages run on the thread that
     * built the activity, where the views may be changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                // An unknown message code throws an index exception here, which the catch below
                // prints.
                handler_key what = handler_key.values()[msg.what];
                switch (what) {
                    case GETCHARGERULE_SUCCESS:
                        setChargeView();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
