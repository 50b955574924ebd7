/*
 * Shows the details of one traffic-violation record fetched from the server. onCreate reads the
 * record id from the launching intent and binds the text views. onResume posts that id and, when
 * the reply's errorCode is 0, fills each view from the data.tshareUserViolation object. The
 * request runs on every resume, so the screen is fetched again each time it comes back to the
 * foreground, and the left title-bar button closes it.
 */
package com.galvovo.miemie.activity.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IllegalDetailActivity extends BaseActivity {
    /**
     * Read once in onCreate from the intent extra "illegalId" and sent as the "id" post parameter
     * on every fetch.
     */
    private String illegalId;//违章id
    private TextView tv_car_no;//车牌
    private TextView tv_illegal_time;//违章时间
    private TextView tv_position;//违章地点
    private TextView tv_illegal_code;//违章代码
    private TextView tv_behavior;//违章行为
    private TextView tv_points;//扣分
    private TextView tv_money;//罚款
    private TextView tv_status;//处罚状态
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_detail);
        setNavBtn(R.mipmap.iv_back,"");
        setTitle(getString(R.string.illegal_detail));
        setTitleBarColor(getResources().getColor(R.color.yellow));
        // By lifecycle order this runs before onResume, so the id is in place before the first
        // request posts it.
        illegalId = getIntent().getStringExtra("illegalId");
        // Views are bound here, before any request is sent, so the response callback can write
        // into them.
        initView();
    }

    private void initView() {
        tv_car_no = (TextView) findViewById(R.id.tv_car_no);
        tv_illegal_time = (TextView) findViewById(R.id.tv_illegal_time);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_illegal_code = (TextView) findViewById(R.id.tv_illegal_code);
        tv_behavior = (TextView) findViewById(R.id.tv_behavior);
        tv_points = (TextView) findViewById(R.id.tv_points);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Fetching here rather than in onCreate refreshes the details whenever the screen returns
        // from another activity.
        getIllegalInfo();
    }

    private void getIllegalInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("id",illegalId);

        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api"+ Urls.GET_ILLEGAL_DETAIL,
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse",result.toString());
                        try {
                            // Any other errorCode leaves the views unchanged. A missing key throws
                            // JSONException, which the catch below swallows, so fields set before
                            // the failing key keep their new text and later ones keep their old
                            // text.
                            if (result.getInt("errorCode") == 0) {
                                JSONObject illegal = result.getJSONObject("data").getJSONObject("tshareUserViolation");
                                tv_car_no.setText(illegal.getString("carNo"));
                                // "date" is taken as epoch milliseconds and formatted in the
                                // device's default time zone to the minute, dropping seconds.
                                tv_illegal_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(illegal.getLong("date"))));
                                tv_position.setText(illegal.getString("area"));
                                tv_illegal_code.setText(illegal.getString("code"));
                                tv_behavior.setText(illegal.getString("behavior"));
                                // Points and fine are shown as the raw strings from the reply,
                                // with no unit added.
                                tv_points.setText(illegal.getString("fen"));
                                tv_money.setText(illegal.getString("money"));
                                tv_status.setText(illegal.getString("status"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // A network failure is only logged, and the views keep their current text.
                        Log.e("onErrorResponse",error.toString());
                    }
                });
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar _component, View _view) {
        if (_component.equals(TitleBar.LEFT)){
            finish();

        }
    }
}
