/*
 * Shows the user's rental coupons. A RentalCouponsFragment is placed in fl_coupons at creation,
 * and each onResume posts the current uid to the coupon list endpoint. A successful reply's
 * data.tshareCoupons array is parsed with Gson into TshareCoupon objects and passed to
 * fragment.refView. A server error shows its message, and a network failure is only logged.
 */
package com.galvovo.miemie.activity.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.domain.TshareCoupon;
import com.galvovo.miemie.fragment.RentalCouponsFragment;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//我的优惠券：租车优惠券列表
public class CouponActivity extends BaseActivity {
    private RentalCouponsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setNavBtn(R.mipmap.iv_back, "");
        setTitle(getString(R.string.mine_coupon));
        setTitleBarColor(getResources().getColor(R.color.yellow));
        fragment = RentalCouponsFragment.getInstance();
        // The fragment is kept in a field so the request's reply can call refView on it.
        getFragmentManager().beginTransaction().replace(R.id.fl_coupons, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page reloads the list.
        getCouponList();
    }

    private void getCouponList() {
        Map<String, String> params = new HashMap<>();
        // uid comes from LocationApplication and is null when nobody is logged in.
        params.put("uid", LocationApplication.uid);
        // The Urls path is appended to the API root to form the endpoint.
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls.GET_COUPON_LIST,
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            if (result.getInt("errorCode") == 0) {
                                // The TypeToken carries the generic List<TshareCoupon> type that
                                // Gson needs. A plain class literal would lose the element type.
                                List<TshareCoupon> coupons = new Gson().fromJson(result.getJSONObject("data").get("tshareCoupons").toString(),
                                        new TypeToken<List<TshareCoupon>>() {}.getType());
                                fragment.refView(coupons);
                            } else {
                                ShowToast(result.getString("message"));
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing data or tshareCoupons field, is
                            // only printed. refView is not called, so the fragment keeps its
                            // previous list.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }
                });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }
    }
}
