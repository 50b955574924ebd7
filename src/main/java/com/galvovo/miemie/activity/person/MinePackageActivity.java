/*
 * Shows the wallet balance and consumption history, with a button that opens the recharge screen.
 * Each onResume posts the user id. On errorCode 0 the callback parses consumeItemList into
 * walletList with Gson and remainder into balance, then sends a message to the handler. The
 * handler formats each item into a row map and installs a SimpleAdapter. walletList and balance
 * carry the data from the callback to the handler, and both are written before the message is
 * sent. The server's message is toasted after the reply is read, whatever its errorCode.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.WalletConsumeItem;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MinePackageActivity extends BaseActivity {
    private ListView lv_packages;//钱包记录列表
    private TextView tv_balance;//余额
    private Button btn_recharge;//充值
    private List<WalletConsumeItem> walletList=new ArrayList<WalletConsumeItem>();
    /**
     * One minute-precision formatter shared by every row the handler builds.
     */
    private Format format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Written from "remainder" in the callback and read by the handler, which shows it with a 元
     * suffix; for example, 12.5 shows as "12.5元".
     */
    private Double balance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_package);
        setNavBtn(R.mipmap.iv_back,"");
        setTitle(getString(R.string.person_package));
        setTitleBarColor(getResources().getColor(R.color.yellow));
        initView();
    }


    private void initView() {
        // None of the three view fields is looked up with findViewById here, and the listener
        // below uses btn_recharge right away, so this call is what must assign them.
        ViewBindUtil.bindViews(this, getWindow().getDecorView());
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "OneViewHolder: ");
                //充值页面
                Intent intent=new Intent();
                intent.setClass(MinePackageActivity.this,ReChargeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up a new balance after returning from the recharge
        // screen.
        getMyWallet();
    }


    /**
     * 获取钱包消费记录
     */
    private void getMyWallet(){
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls.GET_MYWALLET,
                "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:SS").create();
                        // walletList is replaced by the parsed list. A JSON null for
                        // consumeItemList parses to null, which the handler checks before looping.
                        walletList = gson.fromJson(result.getJSONObject("data").get("consumeItemList").toString(),new TypeToken<List<WalletConsumeItem>>(){}.getType());
                        // remainder is parsed from its string form, so a numeric value and a
                        // numeric string both work. A non-numeric value throws
                        // NumberFormatException, which the catch swallows, skipping both the
                        // handler message and the toast.
                        balance=Double.valueOf(result.getJSONObject("data").get("remainder").toString());
                        // The view update is handed to the handler, using the enum ordinal as the
                        // message code.
                        handler.sendEmptyMessage(handler_key.GETMYWALLET_SUCCESS.ordinal());
                    }
                    // The toast also shows when errorCode is not 0, but it is skipped if any read
                    // above threw.
                    ShowToast(result.getString("message"));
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

    /**
     * 配置消费记录视图
     */
    private void setWalletView(List<Map<String,Object>> listems){
        // Keys map to view ids by position: type to tv_type, date to tv_chargeDate, value to
        // tv_wallet, and type_pay to tv_type_pay.
        SimpleAdapter simplead = new SimpleAdapter(this, listems, R.layout.item_list_wallet,
                new String[] {"type","date", "value","type_pay"},
                new int[] {R.id.tv_type,R.id.tv_chargeDate,R.id.tv_wallet,R.id.tv_type_pay});

        lv_packages.setAdapter(simplead);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.what is turned back into a key by ordinal. An out-of-range value throws
                // ArrayIndexOutOfBoundsException, which the catch below swallows.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETMYWALLET_SUCCESS:
                        List<Map<String,Object>> listems = new ArrayList<Map<String,Object>>();
                        // The balance text is set before the rows are built, so if building a row
                        // throws, the balance still updates but the list does not.
                        tv_balance.setText(String.valueOf(balance)+"元");
                        if(walletList!=null){
                            for(WalletConsumeItem item:walletList){
                                Map<String, Object> iMap = new HashMap<String,Object>();
                                iMap.put("type",item.getTitle());
                                // The consume time's string form is parsed as epoch milliseconds.
                                // A non-numeric value throws, and the whole list update is
                                // abandoned.
                                iMap.put("date",format.format(new Date(Long.valueOf(item.getConsumeTime().toString()))));
                                // A useType of "1" is labelled 租车 and any other value 约车.
                                iMap.put("type_pay",item.getUseType().equals("1")?"租车":"约车");
                                // Only entries titled 用车消费 get a minus sign. For example,
                                // consumeMoney 30 shows as "-30元", and any other title shows
                                // "30元".
                                if("用车消费".equals(item.getTitle())){
                                    iMap.put("value","-"+item.getConsumeMoney()+"元");
                                } else {
                                    iMap.put("value",item.getConsumeMoney()+"元");

                                }
                                listems.add(iMap);
                            }
                        }
                        setWalletView(listems);

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private enum handler_key {
        /**
         * Sender and handler both use ordinal(), so reordering these constants changes the codes
         * but keeps the two sides consistent.
         */
        GETMYWALLET_SUCCESS,GETMYWALLET_FAILD
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar _component, View _view) {
        if (_component.equals(TitleBar.LEFT)) {
            finish();
        }
    }

}
