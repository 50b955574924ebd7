/*
 * Shows the list of user messages of one type, taken from the "type" extra. Every onResume posts
 * the user id and type to the message list endpoint. On errorCode 0 it parses
 * data.userMessageBeanList with Gson and replaces the adapter with a new one holding the result.
 * Tapping an entry whose hasUrl is nonzero opens MessageWebViewActivity with that entry's summary
 * as title and its url; other entries do nothing.
 */
package com.galvovo.miemie.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.adapter.ListActivityAdapter;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.UserMessageBean;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FantasyActivity extends BaseActivity {

    private ListView   list_activities;
    private ListActivityAdapter adapter;
    private int messageType=0;

    private List<UserMessageBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantasy);
        setNavBtn(R.mipmap.iv_back,"");
        // Defaults to 1 when the extra is absent. MessageCenterActivity sends 1, 2 or 3.
        messageType=getIntent().getIntExtra("type",1);
        setTitle(getString(R.string.title_message_center));
        list=new ArrayList<>();
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }

    private void initView() {
        list_activities = (ListView) findViewById(R.id.list_activities);
        // Starts with an empty adapter, so the list stays blank until the first response arrives.
        adapter=new ListActivityAdapter(this,new ArrayList<UserMessageBean>());
        // The detail listener belongs to the adapter instance, so each new adapter built in
        // onMySuccess must have it attached again.
        setAdapterListener();
        list_activities.setAdapter(adapter);
    }

    private void setAdapterListener() {
        adapter.setShowDetailListener(new ListActivityAdapter.ShowDetailListener() {
            @Override
            public void showDetail(int hasUrl,String content,String resume,String url) {
                // This empty intent is replaced when hasUrl is nonzero. When hasUrl is 0 the tap
                // has no effect.
                Intent intent=new Intent();
                if(hasUrl!=0) {
                    intent=new Intent(FantasyActivity.this,MessageWebViewActivity.class);
                    intent.putExtra("msgTitle",resume);
                    intent.putExtra("url",url);
                    startActivity(intent);
                    return ;
                }
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the list here means a response with a nonzero errorCode rebuilds the adapter
        // from this fresh list rather than from earlier data.
        list=new ArrayList<>();
        getMessageList();
    }

    //个人消息获取列表
    private void getMessageList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        // The type is sent as a string, so 3 becomes "3".
        params.put("messageType", messageType+"");

        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls.GET_MESSAGE_LIST, "", params, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                        int errorCode = result.getInt("errorCode");
                        if (errorCode == 0) {
                            // A missing data object or key throws, and the catch below shows the
                            // same failure toast.
                            list=  new Gson().fromJson(result.getJSONObject("data").get("userMessageBeanList").toString(),
                                    new TypeToken<List<UserMessageBean>>() {
                                    }.getType());
                        } else {
                            ShowToast("消息列表获取失败");
                        }
                    // This runs on both branches, so after a nonzero errorCode the toast is
                    // followed by the list shown from the list reset in onResume.
                    adapter= new ListActivityAdapter(FantasyActivity.this,list);
                        setAdapterListener();
                    list_activities.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowToast("消息列表获取失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network failure the adapter already set stays in place.
                Log.e("onErrorResponse", error.toString());
                ShowToast("消息列表获取失败");
            }
        });
    }
}
