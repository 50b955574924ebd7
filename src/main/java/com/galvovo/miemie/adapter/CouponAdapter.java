/*
 * Fills one list row per Coupon from the layout resource given to the constructor, copying six
 * Coupon text fields into matching TextViews. convertView is reused when the list supplies one.
 * The items live in ArrayAdapter's own storage.
 */
package com.galvovo.miemie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.bean.Coupon;

//租车优惠券列表
public class CouponAdapter extends ArrayAdapter<Coupon> {
    private int resource;

    /**
     * resource is kept because getView inflates it itself, so the layout must contain all six
     * TextView ids.
     */
    public CouponAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Coupon coupon = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(coupon.getTv_type());
        ((TextView) convertView.findViewById(R.id.tv_showId)).setText(coupon.getTv_showId());
        ((TextView) convertView.findViewById(R.id.tv_data)).setText(coupon.getTv_data());
        ((TextView) convertView.findViewById(R.id.tv_condition)).setText(coupon.getTv_condition());
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(coupon.getTv_money());
        ((TextView) convertView.findViewById(R.id.tv_vaDate)).setText(coupon.getTv_vaDate());
        return convertView;
    }
}
