/*
 * Static about page inside the shared title bar. Its only behaviour is the back icon on the left,
 * which finishes the activity.
 */
package com.galvovo.miemie.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;

//关于我们
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setNavBtn(R.mipmap.iv_back, "");
        setTitle(getString(R.string.setting_about));
    }

    /**
     * The right button is hidden by setNavBtn, and RIGHT is ignored here.
     */
    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }
    }
}
