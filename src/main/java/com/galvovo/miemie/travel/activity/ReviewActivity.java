/*
 * Loads the order's existing rating and note and, if one exists, shows it read-only; otherwise the
 * user rates the trip and submits. orderId comes from the launching Intent and is sent with both
 * requests.
 */
package com.galvovo.miemie.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 行程评价：已评价的订单只显示评价
 */
public class ReviewActivity extends BaseActivity {
    private String orderId;
    private RatingBar rbScore;
    private EditText etReview;
    private Button btnReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_review);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle("评价");
        // Read before getReview runs, because both requests send it.
        orderId = getIntent().getStringExtra("orderId");
        rbScore = (RatingBar) findViewById(R.id.rb_score);
        etReview = (EditText) findViewById(R.id.et_review);
        btnReview = (Button) findViewById(R.id.btn_review);
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReview();
            }
        });
        // Runs after the views are bound, since the response writes into them.
        getReview();
    }

    private void getReview() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/getUserEvaluation", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Read before errorCode is checked, so a response without data throws, is
                    // caught below, and leaves the form editable.
                    JSONObject data = result.getJSONObject("data");
                    // An evaluation of 0 means not yet rated; any positive score locks the form.
                    if (result.getInt("errorCode") == 0 && data.getInt("evaluation") > 0) {
                        rbScore.setRating(data.getInt("evaluation"));
                        etReview.setText(data.getString("evaluation_note"));
                        // Indicator mode and the disabled field block edits, and hiding the button
                        // blocks a second submit.
                        rbScore.setIsIndicator(true);
                        etReview.setEnabled(false);
                        btnReview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ShowToast("当前网络不可用，请检查网络连接");
            }
        });
    }

    private void setReview() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The rating is truncated to an int, so 3.5 stars sends 3.
        params.put("evaluation", String.valueOf((int) rbScore.getRating()));
        params.put("evaluation_note", etReview.getText().toString());
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/setUserEvaluation", "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Only success closes the screen; the server message is passed to ShowToast in
                    // both cases.
                    if (result.getInt("errorCode") == 0) {
                        finish();
                    }
                    ShowToast(result.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure only shows a message, so the screen stays open for another
                // try.
                ShowToast("当前网络不可用，请检查网络连接");
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the left title button is handled, and it closes the screen.
        if (component == TitleBar.LEFT) {
            finish();
        }
    }
}
