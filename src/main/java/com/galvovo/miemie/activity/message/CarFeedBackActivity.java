/*
 * Shows the car feedback screen with its title and a back icon, and closes it when the left
 * title-bar button is tapped.
 */
package com.galvovo.miemie.activity.message;

import android.os.Bundle;
import android.view.View;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;

public class CarFeedBackActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_feed_back);

        setTitle( getString(R.string.title_car_feedback));
        setNavBtn(R.mipmap.iv_back,"");
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }
}
