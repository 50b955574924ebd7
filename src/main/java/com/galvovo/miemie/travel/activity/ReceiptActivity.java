/*
 * Shows the amount that can be invoiced, fetched from a server, and lets the user go on to request
 * a receipt for it. onCreate builds the screen, leaves the button disabled and grey, then calls
 * getData. The POST callback writes totalAmount into the TextView and enables the button only when
 * that amount is nonzero. A tap passes the shown text to SetReceiptActivity, and the title bar
 * either closes this screen or opens ReceiptListActivity.
 */
package com.galvovo.miemie.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiptActivity extends BaseActivity {

    private TextView tvReceipt;
    private Button btnGetReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_receipt);
        //添加当前Activity到管理类
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, "", 0, "开票记录");
        setTitle(getString(R.string.receipt_title));
        tvReceipt = (TextView) findViewById(R.id.tv_receipt_val);
        btnGetReceipt = (Button) findViewById(R.id.btn_get_receipt);
        btnGetReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiptActivity.this, SetReceiptActivity.class);
                // The amount goes over as the displayed string, not a number, so the next screen
                // gets exactly the text the server returned for totalAmount.
                intent.putExtra("amount", tvReceipt.getText().toString());
                startActivity(intent);
            }
        });

        // The button starts disabled and grey; the amount request enables it when there is an amount.
        btnGetReceipt.setClickable(false);
        btnGetReceipt.setBackgroundResource(R.drawable.radius_dark_gray_bg);

        getData();
    }

    private void getData() {

        Map<String, String> params = new HashMap<String, String>();

        // The params map is empty. The reply arrives after onCreate has returned, so the disabled
        // state set before getData holds until then.
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/getInvoiceAmount", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Only an errorCode of 0 updates the amount and the button. With any other
                    // code the button stays disabled and grey, and only the message is shown.
                    if (result.getInt("errorCode") == 0) {

                        tvReceipt.setText(result.getJSONObject("data").getString("totalAmount"));


                        // totalAmount is read twice, once as text and once as a double. For
                        // example, "0.00" parses to 0 and keeps the button disabled, while "12.5"
                        // enables it.
                        if (result.getJSONObject("data").getDouble("totalAmount") == 0) {
                            btnGetReceipt.setClickable(false);
                            btnGetReceipt.setBackgroundResource(R.drawable.radius_dark_gray_bg);
                        } else {
                            btnGetReceipt.setClickable(true);
                            btnGetReceipt.setBackgroundResource(R.drawable.radius_blue_bg);
                        }
                    }
                    // The server message is toasted whether or not errorCode was 0. If a key is
                    // missing, the JSONException skips the rest of this block. A failure after
                    // setText leaves the new text showing with the button still grey.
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
        // LEFT ends this screen. RIGHT opens the receipt history, matching the "开票记录" label given
        // to the right nav button.
        switch (component) {

            case LEFT:
                finish();
                break;
            case RIGHT:
                Intent intent = new Intent(this, ReceiptListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
