/*
 * Shows the settings list and routes taps on three of its rows: the member agreement and the fee
 * rules each open CommonWebViewActivity with a title and a page address, and the about row opens
 * AboutUsActivity. The other views are looked up in initView but given no listener, so taps on
 * them do nothing here.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.setting.AboutUsActivity;

//设置项

public class PersonSettingsActivity extends BaseActivity implements View.OnClickListener {

    protected Button btn_logout;
    protected TextView setting_member;
    protected TextView setting_cost;
    protected TextView setting_recharge;
    protected TextView setting_dark_cost;
    protected TextView setting_about;
    protected TextView setting_help;
    protected TextView setting_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_settings);
        // The back icon is the LEFT title-bar component, which HandleTitleBarEvent answers by
        // finishing.
        setNavBtn(R.mipmap.iv_back,"");
        setTitle(getString(R.string.person_setting));
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }

    /**
     * Only the three views given this activity as listener below ever reach onClick; any other id
     * falls to the default branch.
     */
    private void initView(){
        btn_logout = (Button) findViewById(R.id.btn_logout);
        setting_member = (TextView) findViewById(R.id.setting_member);
        setting_cost = (TextView) findViewById(R.id.setting_cost);
        setting_recharge = (TextView) findViewById(R.id.setting_recharge);
        setting_about = (TextView) findViewById(R.id.setting_about);
        setting_version = (TextView) findViewById(R.id.text_version);

        setting_about.setOnClickListener(this);
        setting_member.setOnClickListener(this);
        setting_cost.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setting_member:
                //会员协议
                Intent intent1 = new Intent(this, CommonWebViewActivity.class);
                intent1.putExtra("msgTitle", getResources().getString(R.string.setting_member));
                intent1.putExtra("url", "http://203.0.113.10:8300" + Urls.MEMBER_AGREEMENT);
                startActivity(intent1);
                break;
            case R.id.setting_cost:
                //计费规则
                intent = new Intent(this, CommonWebViewActivity.class);
                intent.putExtra("msgTitle", getResources().getString(R.string.setting_cost));
                intent.putExtra("url", "http://203.0.113.10:8300" + Urls.FEE_ROLES);
                startActivity(intent);
                break;
            case R.id.setting_about:
                //关于我们
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
