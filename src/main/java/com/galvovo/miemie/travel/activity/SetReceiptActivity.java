/*
 * Screen for asking for an invoice. It first shows the amount passed in by the caller, then asks
 * the server for the total that can be invoiced and writes that total into both display fields. A
 * tab control switches between an electronic layout and a paper layout. The commit button posts
 * the form fields together with the server total. The amount field is state shared between the two
 * requests: only the server reply sets it, and commit refuses to send while it is still zero.
 */
package com.galvovo.miemie.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.travel.view.MySelectedTab;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetReceiptActivity extends BaseActivity {
    private LinearLayout llElect;
    private LinearLayout llPaper;
    private MySelectedTab controlTab;
    private ImageView ivSwitch;
    /**
     * Flipped on each tap of the switch icon; starts false.
     */
    private boolean getMore = false;
    private Button btnCommit;
    private EditText etVal;
    private EditText etHead;
    private EditText etContent;
    private EditText etEmail;
    private EditText etTel;
    private EditText etTel2;
    private EditText etReceiver;
    private EditText etAddr;
    private EditText etCode;
    /**
     * Formats with the default locale. For example, in a US locale 1234.5 shows as "1,234.5", with
     * at most three fraction digits.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Total from the server. It stays 0 until getReceipt gets errorCode 0, and while it is 0
     * commit sends nothing.
     */
    private double amount;
    private TextView tvReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_set_receipt);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.receipt_title));
        initView();
        initListener();
    }

    private void initView() {
        llElect = (LinearLayout) findViewById(R.id.ll_elect);
        llPaper = (LinearLayout) findViewById(R.id.ll_paper);
        controlTab = (MySelectedTab) findViewById(R.id.control_mode);
        // Opens on tab 1, which is the index the tab listener treats as the electronic section.
        controlTab.setCurrentTab(1);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        etVal = (EditText) findViewById(R.id.et_receipt_val);
        etHead = (EditText) findViewById(R.id.et_receipt_head);
        etContent = (EditText) findViewById(R.id.et_receipt_content);
        etEmail = (EditText) findViewById(R.id.et_receipt_email);
        etTel = (EditText) findViewById(R.id.et_receipt_tel);
        etTel2 = (EditText) findViewById(R.id.et_receipt_tel2);
        etReceiver = (EditText) findViewById(R.id.et_receipt_receiver);
        etAddr = (EditText) findViewById(R.id.et_receipt_addr);
        etCode = (EditText) findViewById(R.id.et_receipt_code);
        tvReceipt = (TextView) findViewById(R.id.tv_receipt_val);
        // Shown until the server reply replaces it. If the extra is missing, both fields show
        // empty text.
        tvReceipt.setText(getIntent().getStringExtra("amount"));
        etVal.setText(getIntent().getStringExtra("amount"));
        // Disabled so the user cannot edit the amount. The submitted value comes from the amount
        // field, not from this text.
        etVal.setEnabled(false);
        getReceipt();
    }

    private void getReceipt() {
        Map<String,String> params = new HashMap<>();
        // POST with no parameters. The reply arrives asynchronously, so amount can still be 0 if
        // the user taps commit before it lands.
        VolleyRequestUtil.AddRequestPost(this, "http://203.0.113.1:8888/rest/api/travel/mobile/getInvoiceAmount", "TAG1", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Any other errorCode, or a missing key that throws JSONException, leaves
                    // amount and both displayed texts unchanged.
                    if (result.getInt("errorCode") == 0) {
                        amount = result.getJSONObject("data").getDouble("totalAmount");
                        tvReceipt.setText(nf.format(amount));
                        etVal.setText(nf.format(amount));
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

    private void initListener() {
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMore = !getMore;
                if (getMore) {
                    ivSwitch.setImageResource(R.mipmap.switch_on);
                } else {
                    ivSwitch.setImageResource(R.mipmap.switch_off);
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        controlTab.setOnTabSelectedButtonListener(new MySelectedTab.OnTabSelectedButtonListener() {
            @Override
            public void select(int index) {
                // Index 1 shows the electronic section and hides the paper one; any other index
                // does the reverse.
                if (index == 1) {
                    llElect.setVisibility(View.VISIBLE);
                    llPaper.setVisibility(View.GONE);
                } else {
                    llPaper.setVisibility(View.VISIBLE);
                    llElect.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar id, View v) {
        switch (id) {
            case LEFT:
                // The left title bar button closes the screen; other buttons do nothing.
                finish();
                break;
            default:
                break;
        }
    }

    private void commit() {
        // An exact comparison works here because amount is either its initial 0 or a value parsed
        // from the server. With nothing to invoice, the user gets a toast and no request is sent.
        if (amount == 0) {
            ShowToast("没有可开票金额");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("company_title", etHead.getText().toString());
            params.put("invoice_content", etContent.getText().toString());
            // Sends the raw double as text, such as "1234.5", not the locale-formatted string
            // shown on screen.
            params.put("invoice_amount", String.valueOf(amount));
            // tab index is 1-based, the server expects a 0-based invoice type
            params.put("invoice_type_flg", String.valueOf(controlTab.getCurrentTabIndex() - 1));
            params.put("email_address", etEmail.getText().toString());
            params.put("addressee", etReceiver.getText().toString());
            // Takes the phone from etTel on tab 1 and from etTel2 otherwise. For example, tab 2
            // sends etTel2's text together with invoice_type_flg "1".
            params.put("contact_phone", (controlTab.getCurrentTabIndex() == 1 ? etTel : etTel2).getText().toString());
            params.put("mail_address", etAddr.getText().toString());
            VolleyRequestUtil.AddRequestPost(this, "https://203.0.113.1:8888/rest/api/travel/mobile/applyInvoice", "", params, new VolleyListenerInterface(this) {
                @Override
                public void onMySuccess(JSONObject result) {
                    try {
                        if (result.getInt("errorCode") == 0) {
                        }
                        // Shows the server message as a toast whatever the errorCode. A missing
                        // message key throws and is only logged.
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
}
