/*
 * Shows a predicted wait time in whole minutes and an info text, inflated from
 * travel_dynamic_hint_view into a horizontal row. The constructor inflates the layout and looks up
 * the child views once. setTime and setCurrentaddresstext only change text and visibility on those
 * views, so they depend on the constructor having run first.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

/**
 *
 * 等待时间和距离View
 */
public class DynamicHintView extends LinearLayout {
    private TextView tvPredictTime;
    private TextView tvInfo;
    private TextView tvUnit;
    private View llTime;
    private View line;

    public DynamicHintView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.travel_dynamic_hint_view, this);
        llTime = findViewById(R.id.ll_waittime);
        line = findViewById(R.id.ll_line);
        tvPredictTime = (TextView) findViewById(R.id.tv_predict_time);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvUnit = (TextView) findViewById(R.id.tv_predict_time_unit);
    }

    /**
     * Any negative value shows "--". Anything under 60 seconds shows "1". Other values are
     * truncated to minutes, e.g. 150 / 60 = 2. Every branch makes the time row and the line
     * visible and sets the unit to 分钟.
     */
    public void setTime(int timeInSecond) {

        int timeInMinute;

        if (timeInSecond < 0) {
            llTime.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvPredictTime.setText("--");
        } else {
            llTime.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            if (timeInSecond < 60) {
                tvPredictTime.setText("1");
            } else {
                timeInMinute = timeInSecond / 60;
                tvPredictTime.setText(String.valueOf(timeInMinute));
            }
        }
        tvUnit.setText("分钟");
    }

    /**
     * Null or empty input clears the text rather than passing null on.
     */
    public void setCurrentaddresstext(String info) {
        if (info == null || info.equals("")){
            tvInfo.setText("");
        }else {
            tvInfo.setText(info);
        }
    }
}
