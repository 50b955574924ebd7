/*
 * Shows the user's qualification screen, where four rows (ID card, driver licence, deposit and
 * face check) each open their own screen and each row's status label is refreshed from one POST
 * request. onCreate registers the activity with AppManager and wires the row clicks through
 * initView. Each onResume calls queryUserIdCardAuthInfo, whose callback reads the "data" object,
 * sets the four labels, switches the face row's clickability and stores the deposit figures in
 * fields. onClick for the deposit row reads those stored fields, so before the first response
 * arrives it sends zeros.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.pay.CashPledgeActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.face.QcloudFrActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QualificationCertificationActivity extends BaseActivity implements View.OnClickListener{
     protected LinearLayout ll_IdCard;
     protected LinearLayout ll_driver;
     protected LinearLayout ll_pay;
     protected LinearLayout ll_face;
     private TextView tv_id_card_auth;
    private TextView tv_driver_auth;
    private TextView tv_pay_status;
    private TextView tv_face_auth;
    /**
     * Deposit figures copied from the last successful response's "cashPledgeAuth" object and read
     * again in onClick.
     */
    private double minCashPledge;
    private double myCashPledge;
    /**
     * Starts at 0, so a tap on the deposit row before any response takes the else branch and sends
     * chargeValue 0.0 - 0.0 with cashType 2.
     */
    private long cashPledgeStatus = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_qualification_certification);
        setTitle(getString(R.string.person_qualifications));
        setNavBtn(R.mipmap.iv_back, "");
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left title-bar button is handled; any other component is ignored.
        if(component.equals(TitleBar.LEFT)) {
            finish();
        }
    }

    private void initView() {
        ll_IdCard =(LinearLayout) findViewById(R.id.ll_IDCard);
        ll_driver =(LinearLayout) findViewById(R.id.ll_driver);
        ll_pay =(LinearLayout) findViewById(R.id.ll_pay);
        ll_face =(LinearLayout) findViewById(R.id.ll_face);
        tv_id_card_auth = (TextView) findViewById(R.id.tv_id_card_auth);
        tv_driver_auth = (TextView) findViewById(R.id.tv_driver_auth);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_face_auth = (TextView) findViewById(R.id.tv_face_auth);
        ll_IdCard.setOnClickListener(this);
        ll_driver.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        ll_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_IDCard:
                Intent intent = new Intent(this,IdCardAuthActivity.class);
                startActivity(intent);
                break;
                case R.id.ll_driver:
                Intent intent1 = new Intent(this,DriverAuthActivity.class);
                startActivity(intent1);
                break;
                case R.id.ll_pay:
                    Intent intent2 = new Intent(this, CashPledgeActivity.class);
                    // Status 1 sends the full minimum with cashType 1; any other status sends the
                    // shortfall, e.g. minimum 500 and own deposit 200 give chargeValue 300 with
                    // cashType 2. Both raw totals are passed as well.
                    if (cashPledgeStatus == 1){
                        intent2.putExtra("chargeValue",minCashPledge);
                        intent2.putExtra("cashType",1);
                    }else {
                        intent2.putExtra("chargeValue",(minCashPledge - myCashPledge));
                        intent2.putExtra("cashType",2);
                    }
                    intent2.putExtra("minCashPledge",minCashPledge);
                    intent2.putExtra("myCashPledge",myCashPledge);
                    startActivity(intent2);
                break;
                case R.id.ll_face:
                    Intent intent3 = new Intent(this,QcloudFrActivity.class);
                    startActivity(intent3);
                break;
        }
    }
    /**
     * Runs after onCreate and again on return from any screen launched in onClick, so the labels
     * pick up changes made there.
     */
    protected void onResume() {
        super.onResume();
        queryUserIdCardAuthInfo();
    }
    private void queryUserIdCardAuthInfo(){
        String url = "http://203.0.113.1/app/rest/api" + Urls.GET_AUTHINFO;
        Map<String, String> map = new HashMap<>();
        map.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(QualificationCertificationActivity.this, url, "",map, new VolleyListenerInterface(QualificationCertificationActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());

                try {
                    long userStatus = 0;
                    // Read as a string so that a JSON null comes back as the text "null" and
                    // leaves the status at 0. A non-numeric value makes Long.valueOf throw, which
                    // jumps to the catch and skips all later label updates.
                    String auth = result.getJSONObject("data").getJSONObject("userAuth").getString("auth");
                    if (!"null".equals(auth)){
                        userStatus = Long.valueOf(auth);
                    }
                    // Codes 0 to 3 mean not authenticated, in progress, refused and authenticated.
                    // The face row is made clickable only for 0 and 2. Any other code leaves the
                    // label and the face row as they were.
                    if (userStatus == 0){
                        tv_id_card_auth.setText(getResources().getString(R.string.un_auth));
                        ll_face.setClickable(true);
                    }else if (userStatus == 1){
                        tv_id_card_auth.setText(getResources().getString(R.string.authing));
                        ll_face.setClickable(false);
                    }else if (userStatus == 2){
                        tv_id_card_auth.setText(getResources().getString(R.string.auth_refused));
                        ll_face.setClickable(true);
                    }else if (userStatus == 3){
                        tv_id_card_auth.setText(getResources().getString(R.string.authed));
                        ll_face.setClickable(false);
                    }
                    // Same null-as-text handling and code mapping as the ID card status, but the
                    // driver status does not change any row's clickability.
                    long driverStatus = 0;
                    String driverAuth = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("auth");
                    if (!"null".equals(driverAuth)){
                        driverStatus = Long.valueOf(driverAuth);
                    }
                    if (driverStatus == 0){
                        tv_driver_auth.setText(getResources().getString(R.string.un_auth));
                    }else if (driverStatus == 1){
                        tv_driver_auth.setText(getResources().getString(R.string.authing));
                    }else if (driverStatus == 2){
                        tv_driver_auth.setText(getResources().getString(R.string.auth_refused));
                    }else if (driverStatus == 3){
                        tv_driver_auth.setText(getResources().getString(R.string.authed));
                    }
                    // getLong and getDouble throw if a key is missing; the fields assigned before
                    // the failure keep their new values and the remaining labels are not updated.
                    cashPledgeStatus = result.getJSONObject("data").getJSONObject("cashPledgeAuth").getLong("auth");
                    minCashPledge = result.getJSONObject("data").getJSONObject("cashPledgeAuth").getDouble("minCashPledge");
                    myCashPledge = result.getJSONObject("data").getJSONObject("cashPledgeAuth").getDouble("myCashPledge");
                    if (cashPledgeStatus == 0){
                        // A partial deposit shows "not enough", e.g. minimum 500 and own 200. An
                        // own deposit of 0, or one at or above the minimum while the status is
                        // still 0, shows "unpaid". A status other than 0 or 1 leaves the label
                        // unchanged.
                        if (myCashPledge < minCashPledge && myCashPledge != 0){
                            tv_pay_status.setText(getResources().getString(R.string.not_enough));
                        }else {
                            tv_pay_status.setText(getResources().getString(R.string.unpay));
                        }
                    }else if (cashPledgeStatus == 1){
                        tv_pay_status.setText(getResources().getString(R.string.payed));
                    }
                    // The face label reads "submitted" only when realCheck is present and equals
                    // 1; null or any other value reads "unsubmitted".
                    if (result.getJSONObject("data").getJSONObject("userAuth").isNull("realCheck")){
                        tv_face_auth.setText(getResources().getString(R.string.unsubmit));
                    }else if (result.getJSONObject("data").getJSONObject("userAuth").getLong("realCheck") == 1){
                        tv_face_auth.setText(getResources().getString(R.string.submitted));
                    }else {
                        tv_face_auth.setText(getResources().getString(R.string.unsubmit));
                    }


                } catch (Exception e) {
                    // Parse failures are only printed, and labels set before the failing step keep
                    // their new text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors are only logged, so every label keeps its previous text.
                Log.e("onErrorResponse", error.toString());
            }
        });
    }
}
