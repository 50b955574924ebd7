/*
 * Displays the fare rules. onCreate binds four text views, then initData posts an empty parameter
 * map to the valuation-rule endpoint. On errorCode 0, setData fills each view whose key is present
 * with the value plus a unit suffix. Missing keys, error codes and network failures leave the
 * views as inflated.
 */
package com.galvovo.miemie.travel.activity;

import android.os.Bundle;
import android.view.View;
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

public class PriceRuleActivity extends BaseActivity {

    private TextView tvDistance, tvTime, tvMin, tvNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_price_rule);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou,0);
        setTitle(getString(R.string.rule));

        tvDistance = (TextView) findViewById(R.id.tv_distance_cost);
        tvTime = (TextView) findViewById(R.id.tv_time_cost);
        tvMin = (TextView) findViewById(R.id.tv_min_cost);
        tvNight = (TextView) findViewById(R.id.tv_night_id);


        initData();
    }

    private void initData() {
        // The endpoint is called with no parameters.
        Map<String,String> params = new HashMap<>();
        VolleyRequestUtil.RequestPost(PriceRuleActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/getValuationRule",
                "",params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try{
                            int errCode = result.getInt("errorCode");
                            // A nonzero errorCode leaves all four views untouched.
                            if (errCode == 0){
                                setData(result.getJSONObject("data"));
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    // Network failures are ignored, so the views keep their layout text.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * Each field is guarded by has(), so get cannot throw for a missing key; any other exception
     * reaches initData's catch block. For example, mileUnitPrice 2.5 shows as "2.5元/公里".
     */
    private void setData(JSONObject data) throws Exception{
        if (data.has("mileUnitPrice")){
            tvDistance.setText(data.get("mileUnitPrice").toString() + "元/公里");
        }

        if (data.has("timeUnitPrice")){
            tvTime.setText(data.get("timeUnitPrice").toString() + "元/分钟");
        }

        if (data.has("miniPrice")){
            tvMin.setText(data.get("miniPrice").toString() + "元");
        }

        // The night rate uses the same per-kilometre suffix as the distance rate.
        if (data.has("nightUnitPrice")){
            tvNight.setText(data.get("nightUnitPrice").toString() + "元/公里");
        }

    }

    /**
     * The left title-bar button closes the screen.
     */
    @Override
    protected void HandleTitleBarEvent(com.galvovo.miemie.activity.base.BaseActivity.TitleBar component, View v) {
        switch (component) {

            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
