/*
 * Offers three message categories, and each tap opens FantasyActivity with its own "type" extra:
 * activities send 1, records send 3 and system messages send 2. The left title-bar button closes
 * the screen.
 */
package com.galvovo.miemie.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;

public class MessageCenterActivity extends BaseActivity implements  View.OnClickListener{

    protected LinearLayout ll_message_activity;
    protected LinearLayout ll_message_record;
    protected LinearLayout ll_message_system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setNavBtn(R.mipmap.iv_back,"");
        setTitle(getResources().getString(R.string.title_message_center));
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }

    private void initView() {
        ll_message_activity = (LinearLayout) findViewById(R.id.ll_message_activity);
        ll_message_record = (LinearLayout) findViewById(R.id.ll_message_record);
        ll_message_system = (LinearLayout) findViewById(R.id.ll_message_system);

        ll_message_activity.setOnClickListener(this);
        ll_message_record.setOnClickListener(this);
        ll_message_system.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_message_activity:
                Intent activityIntent=new Intent(MessageCenterActivity.this,FantasyActivity.class);
                activityIntent.putExtra("type",1);
                startActivity(activityIntent);
                break;
            case R.id.ll_message_record:
                Intent recordIntent=new Intent(MessageCenterActivity.this,FantasyActivity.class);
                // The record entry sends 3 and the system entry below sends 2, so the type values
                // do not follow the order of the entries on screen; FantasyActivity passes them to
                // the server as the messageType.
                recordIntent.putExtra("type",3);
                startActivity(recordIntent);
                break;
            case R.id.ll_message_system:
                Intent systemIntent=new Intent(MessageCenterActivity.this,FantasyActivity.class);
                systemIntent.putExtra("type",2);
                startActivity(systemIntent);
                break;

        }
    }
}
