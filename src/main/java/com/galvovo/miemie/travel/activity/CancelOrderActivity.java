/*
 * Lets the user cancel a travel order. On creation it reads the order id from the launching intent
 * and loads the server's cancel reasons into the list view. The cancel button then posts the order
 * id and any typed reason. A successful cancel returns RESULT_OK to the caller and closes the
 * screen, and the server's message is shown as a toast on either outcome.
 */
package com.galvovo.miemie.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.adapter.ReasonItemAdapter;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity {
    private ReasonItemAdapter adapter;
    private String orderId;
    /**
     * Holds the reason maps parsed from the server; it is replaced as a whole when the reasons
     * arrive, not appended to.
     */
    private List<Map> data = new ArrayList<>();
    private ListView listView;
    private EditText etReason;
    private Button btnCancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_cancel_order);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getResources().getText(R.string.cancel_order));
        // getStringExtra gives null when the caller supplied no orderId, and that value is put
        // into the cancel request as it is.
        orderId = getIntent().getStringExtra("orderId");
        listView = (ListView) findViewById(R.id.lv_reasons);
        etReason = (EditText) findViewById(R.id.et_reason);
        btnCancel = (Button) findViewById(R.id.btn_cancelOrder);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder();
            }
        });
        // Called after every view is bound, because the response callback attaches the adapter to
        // listView.
        initData();
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        // Posts an empty parameter map; the reply's data.cancelSelectors array is taken as raw
        // JSON text.
        VolleyRequestUtil.RequestPost(this,
                "http://203.0.113.10:8888/rest/api/travel/mobile/getAllCancleReason", "", params, new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                String strReasons = result.getJSONObject("data").get("cancelSelectors").toString();
                                // An empty array leaves listView without an adapter, so no reasons
                                // are shown.
                                if (!"[]".equals(strReasons)) {
                                    // Gson turns each JSON object into an untyped Map, which
                                    // ReasonItemAdapter receives directly.
                                    data = new Gson().fromJson(strReasons, new TypeToken<ArrayList<Map>>() {
                                    }.getType());
                                    initAdapter();
                                }
                            }
                        } catch (Exception e) {
                            // A missing key or a parse failure is only logged, and the list stays
                            // as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }

                });
    }


    private void initAdapter() {
        adapter = new ReasonItemAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}

        });
    }


    /**
     * reasonNumber is fixed at "0", and both reason fields are sent only when the text box is
     * non-empty; otherwise orderId is the only parameter.
     */
    private void cancelOrder() {
        Map<String, String> params = new HashMap<>();
        if(!etReason.getText().toString().isEmpty()) {
            params.put("reasonNumber", "0");
            params.put("reasonNote", etReason.getText().toString());
        }
        params.put("orderId", orderId);
        VolleyRequestUtil.RequestPost(this,
                "http://203.0.113.10:8888/rest/api/travel/mobile/setCancleReason", "", params, new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                // errorCode 0 means the cancel took effect, so the caller gets
                                // RESULT_OK with an empty reason extra.
                                Intent intent = new Intent();
                                intent.putExtra("reason", "");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // Runs for success and failure codes alike, so the server's message is
                            // shown either way.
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


    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left title-bar button is handled; it closes the screen without setting a
        // result, so the caller gets the default cancelled result.
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
