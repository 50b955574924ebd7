/*
 * Static screen that only inflates its layout, colors the title bar yellow and adds a back button.
 * No data is loaded, and the left title-bar button finishes the activity.
 */
package com.galvovo.miemie.activity.person;

import android.os.Bundle;
import android.view.View;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;

public class MineInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_invoice);
        setTitleBarColor(getResources().getColor(R.color.yellow));
        setNavBtn(R.mipmap.iv_back, "");
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar _component, View _view) {
        if (_component.equals(TitleBar.LEFT)) {
            finish();
        }
    }
}
