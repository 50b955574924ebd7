/*
 * Shows the user's rental coupons in a list. The host gets the cached fragment through getInstance
 * and, once its view exists, passes domain coupons to refView. refView turns each coupon into
 * display strings and sets a new CouponAdapter on the list.
 */
package com.galvovo.miemie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.adapter.CouponAdapter;
import com.galvovo.miemie.bean.Coupon;
import com.galvovo.miemie.domain.TshareCoupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Describe:我的租车优惠劵
 */

public class RentalCouponsFragment extends Fragment {

    /**
     * Cached instance handed out by getInstance. It is created on the first call and returned
     * unchanged after that.
     */
    private static RentalCouponsFragment rentalCouponsFragment;
    protected ListView listView;
    /**
     * Renders each coupon's end value as a calendar date such as 2020-01-31.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public static RentalCouponsFragment getInstance() {
        if (rentalCouponsFragment == null) {
            rentalCouponsFragment = new RentalCouponsFragment();
        }
        return rentalCouponsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected ListView couponList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        listView = (ListView) view.findViewById(R.id.lv_coupons);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * listView is assigned in onCreateView, so this must not be called before the view has been
     * created.
     */
    public void refView(List<TshareCoupon> tshareCouponList) {
        List<Coupon> couponList = new ArrayList<>();
        for (TshareCoupon coupon : tshareCouponList) {
            Coupon couponTemp = new Coupon();
            // Type "1" is shown as a fixed-amount reduction coupon. Every other type is shown as a
            // discount coupon.
            couponTemp.setTv_type("1".equals(coupon.getType()) ? "满减券" : "打折券");
            // Shows the id from index 14 onward. An id shorter than 14 characters throws
            // StringIndexOutOfBoundsException.
            couponTemp.setTv_showId("编号:" + coupon.getId().substring(14));
            // For a discount coupon, data is divided by 10.0 to get the rating, so data 85 is
            // shown as 8.5 (85% of the price). For type "1", rule1 is the minimum order amount and
            // data is the amount taken off.
            couponTemp.setTv_data("1".equals(coupon.getType()) ?
                    "满" + coupon.getRule1() + "减" + coupon.getData() + "元" :
                    String.valueOf(coupon.getData() / 10.0) + "折");
            couponTemp.setTv_condition("使用条件：单笔订单金额满" + coupon.getRule1() + "元");
            if ("1".equals(coupon.getType())) {
                couponTemp.setTv_money("优惠内容：立减" + coupon.getData() + "元");
            } else {
                couponTemp.setTv_money("优惠内容：享" + String.valueOf(coupon.getData() / 10.0) + "折优惠");
            }
            couponTemp.setTv_vaDate("有效期:" + format.format(new Date(coupon.getEnd())));
            couponList.add(couponTemp);
        }
        Log.e("", "我的租车优惠券");
        // A fresh adapter replaces any earlier one, so each call shows only the coupons passed in
        // that call.
        CouponAdapter adapter = new CouponAdapter(getContext(), R.layout.item_coupons);
        adapter.addAll(couponList);
        listView.setAdapter(adapter);
    }

}
