/*
 * Lists receipt records in a ListView through ReceiptItemAdapter. onCreate builds the data list
 * and hands it to the adapter. What each row shows depends entirely on how the adapter renders a
 * map, and every map here has no entries.
 */
package com.galvovo.miemie.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.adapter.ReceiptItemAdapter;
import com.galvovo.miemie.util.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptListActivity extends BaseActivity {

    private ListView listView;

    private ReceiptItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_receiptlist);
        //添加当前Activity到管理类
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("开票记录");
        listView = (ListView) findViewById(R.id.lv_receipts);

        // Four empty maps give the adapter four rows. Nothing is fetched from the server on this
        // screen.
        List<Map> data = new ArrayList<Map>();
        data.add(new HashMap());
        data.add(new HashMap());
        data.add(new HashMap());
        data.add(new HashMap());

        adapter = new ReceiptItemAdapter(this, data);

        listView.setAdapter(adapter);
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only LEFT is handled, and it closes the screen. Any other title-bar event falls to
        // default and does nothing.
        switch (component) {

            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
