/*
 * Lists the user's trip orders fetched from the server and opens a detail screen for a tapped
 * order. initData loads the list on every onResume, and again when a broadcast of type
 * ORDER_PR_MISS arrives on the AppConstant.MAIN_RECEIVER action. Each successful load refills
 * orderList in place and calls initAdapter, which builds a fresh TravelItemAdapter and restores
 * the scroll position. That position is held in index and top, which the item click handler saves
 * just before leaving, so returning lands on the same rows.
 */
package com.galvovo.miemie.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.adapter.TravelItemAdapter;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.OrderInfo;
import com.galvovo.miemie.travel.netty.module.MsgType;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 我的行程列表
 */

public class TravelListActivity extends BaseActivity {

    /**
     * Shared with every TravelItemAdapter built in initAdapter and read by the click handler, so
     * it is cleared and refilled in place rather than replaced.
     */
    private List<OrderInfo> orderList = new ArrayList<OrderInfo>();
    private TravelItemAdapter adapter;
    private ListView listView;
    // 广播
    private PassengerReceiver receiver;

    // listview 刷新的时候记录listview的坐标
    private int index;// 位置
    /**
     * Pixel offset of the first visible row's top, saved together with index when an order is
     * opened. Both start at 0, which initAdapter treats as nothing to restore.
     */
    private int top;// 边距

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_travellist);
        AppManager.getAppManager().addActivity(this);

        setNavBtn(R.mipmap.returnjiantou, 0);// 设置标题左边按钮的样式
        setTitle(getText(R.string.my_travels));// 设置标题

        listView = (ListView) findViewById(R.id.lv_travels);
        receiver = new PassengerReceiver();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
        // for the whole life of the activity, including while it sits behind a detail screen.
        IntentFilter filter = new IntentFilter(AppConstant.MAIN_RECEIVER);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume refreshes order states after returning from ReviewActivity or
        // OnTravelActivity, as well as on first display.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Posts with an empty parameter map. When errorCode is not 0 or the request errors, orderList
     * and the adapter stay as they were. An exception thrown before the clear is printed and
     * likewise keeps the current list.
     */
    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "http://203.0.113.10:8888/rest/api/travel/mobile/getAllOrder";

        VolleyRequestUtil.RequestPost(this, url, "", params, new VolleyListenerInterface(
                this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) { // 拉取成功
                        Object orders = result.getJSONObject("data").get("orderList");
                        String strOrders = orders.toString();
                        orderList.clear();
                        // An empty JSON array skips Gson and leaves orderList empty. initAdapter
                        // still runs, so the list shows no rows.
                        if(!"[]".equals(strOrders)) { // 数据不为空
                            Gson gson = new Gson();
                            List<OrderInfo> data = gson.fromJson(strOrders,
                                    new TypeToken<ArrayList<OrderInfo>>() {
                                    }.getType());

                            for (OrderInfo item : data
                                    ) {
                                // Keeps orders whose status is below ORDER_FAIL, plus status 9. An
                                // order with status ORDER_FAIL itself, or any status above it
                                // other than 9, is dropped.
                                if (item.getOrder_status() < AppConstant.ORDER_FAIL || item.getOrder_status() == 9)
                                    orderList.add(item);
                            }
                        }
                        initAdapter();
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

    private void initAdapter() {

        // A new adapter is made on every load and wraps orderList itself, so later changes to the
        // list appear after notifyDataSetChanged.
        adapter = new TravelItemAdapter(this, orderList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                // Status ORDER_COMPLETE or 9 opens ReviewActivity. Otherwise only a status at or
                // below TRAVEL_END opens OnTravelActivity, and any other status leaves intent
                // null, so the tap does nothing.
                if (orderList.get(position).getOrder_status() == AppConstant.ORDER_COMPLETE ||
                        orderList.get(position).getOrder_status() == 9) {
                    // 已完成 || 待评价
                    intent = new Intent(TravelListActivity.this, ReviewActivity.class);
                } else{
                    if (orderList.get(position).getOrder_status() <= AppConstant.TRAVEL_END) {
                        // 待服务
                        intent = new Intent(TravelListActivity.this, OnTravelActivity.class);
                    }
                }
                if (intent != null) {
                    // The scroll position is saved only when a screen is actually opened, so the
                    // next initAdapter after returning can restore it. getChildAt(0) is null when
                    // no rows are laid out, which gives top 0.
                    index = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    // 获取该view距离父组件顶部的距离
                    top = (v == null) ? 0 : v.getTop();
                    intent.putExtra("orderId", orderList.get(position).getOrder_id());
                    startActivity(intent);
                }
            }
        });

		/*
         * ListView控件的刷新操作
		 * 当列表中的内容改变时
		 * 或者 调用当前的方法时
		 * 都会使列表回到初始状态，这是不友好的
		 * 之所以会出现这种问题，是因为，在对列表中的内容进行更改时，ListView控件中的第一项显示的内容，
		 * 对应着内容更改之前的实际的第一个位置
		 * 解决的办法
		 * 使用如下的两个函数，
		 * 监听界面滑动至相应的item后
		 * 点击进入当前的页面
		 * 点击返回后，仍跳转到停留的位置，而不是开始时的位置
		 * 调用适配器中的notifyDataSetChanged()方法，就达到了真正的动态刷新ListView的效果
		 */
        index = (index >= orderList.size()) ? orderList.size() - 1
                : index;
        // index is first clamped to the last row, so a saved 12 with 5 orders becomes 4. Restoring
        // is skipped when index and top are both 0, the state before any order has been opened.
        if (!(index == 0 && top == 0))
            listView.setSelectionFromTop(index, top);
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left button, given the return arrow in onCreate, closes the screen; other title
        // bar parts are ignored.
        switch (component) {
            case LEFT:
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Reacts only to ORDER_PR_MISS, by reloading through initData; every other message type is
     * ignored.
     */
    class PassengerReceiver extends BroadcastReceiver {
        private final static String TAG = "PassengerReceiver";

        public PassengerReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgType type = (MsgType) intent.getExtras().get("type");
            String baseMsg = intent.getStringExtra("baseMsg");

            switch (type) {
                case ORDER_PR_MISS: // 订单失效
                    initData();
                    break;

                default:
                    break;
            }
        }
    }
}
