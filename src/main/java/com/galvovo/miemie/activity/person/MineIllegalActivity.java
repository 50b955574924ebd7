/*
 * Lists the current user's traffic violations. initView installs an empty adapter. Each onResume
 * first shows the empty-state layout, then posts the user id. On errorCode 0 it builds IllegalInfo
 * rows from data.tshareUserViolations, installs a new adapter over them, and shows either the list
 * or the empty layout depending on the row count. Rows are rebuilt from scratch for each response,
 * so entries never pile up across resumes. The left title-bar button closes the screen.
 */
package com.galvovo.miemie.activity.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.adapter.IllegalAdapter;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.IllegalInfo;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineIllegalActivity extends BaseActivity {
    private ListView lv_illegals;//违章列表
    /**
     * Replaced by a new list on each successful response rather than cleared and refilled.
     */
    private List<IllegalInfo> illegalList=new ArrayList<>();//违章信息
    private IllegalAdapter adapter;//违章列表适配器
    private Double balance;//余额
    private LinearLayout ll_no_illegal;//无违章布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_illegal);
        setNavBtn(R.mipmap.iv_back,"");
        setTitle(getString(R.string.mine_illegal_title));
        setTitleBarColor(getResources().getColor(R.color.yellow));
        initView();
    }

    private void initView() {
        lv_illegals = (ListView) findViewById(R.id.lv_illegals);
        ll_no_illegal = (LinearLayout) findViewById(R.id.ll_no_illegal);
        // Starts with an empty adapter so the list has one before the first reply arrives.
        adapter = new IllegalAdapter(MineIllegalActivity.this, new ArrayList<IllegalInfo>());
        lv_illegals.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty state is reset before each fetch. If the request fails or errorCode is not 0,
        // the empty layout stays visible and the list stays hidden.
        ll_no_illegal.setVisibility(View.VISIBLE);
        lv_illegals.setVisibility(View.GONE);
        getIllegalInfo();
    }

    /**
     * 获取违章信息
     */
    private void getIllegalInfo() {
        Map<String,String> params = new HashMap<>();
        // The uid comes from a static field on the application class, and the server selects
        // records by it.
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api"+ Urls.GET_ILLEGAL_INFO,
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse",result.toString());
                        try {
                            int errorCode  = result.getInt("errorCode");
                            if (errorCode==0){
                                GsonBuilder gsonb = new GsonBuilder() ;
                                Gson gson = gsonb.setDateFormat("yyyy-MM-dd hh:mm:SS").create() ;
                                JSONArray list = result.getJSONObject("data").getJSONArray("tshareUserViolations");
                                // A fresh list per response means rows from an earlier resume
                                // never carry over.
                                illegalList=new ArrayList<>();
                                for(int i=0;i<list.length();i++){
                                    // Only id, date (as a long), fen, money and area are read from
                                    // each element. A missing key throws and aborts the loop
                                    // before the adapter swap, so the empty layout set in onResume
                                    // stays shown.
                                    IllegalInfo illegalInfo = new IllegalInfo(((JSONObject) list.get(i)).getString("id"),
                                            ((JSONObject) list.get(i)).getLong("date"),
                                            ((JSONObject) list.get(i)).getString("fen"),
                                            ((JSONObject) list.get(i)).getString("money"),
                                            ((JSONObject) list.get(i)).getString("area"));
                                    illegalList.add(illegalInfo);
                                }
                                // A new adapter is built over the new list instead of updating the
                                // one created in initView.
                                adapter = new IllegalAdapter(MineIllegalActivity.this, illegalList);
                                lv_illegals.setAdapter(adapter);
                                // For example, 3 rows show the list and hide the empty layout,
                                // while 0 rows hide the list and show the empty layout.
                                if (list.length()>0){
                                    ll_no_illegal.setVisibility(View.GONE);
                                    lv_illegals.setVisibility(View.VISIBLE);
                                }else {
                                    ll_no_illegal.setVisibility(View.VISIBLE);
                                    lv_illegals.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // Failure is only logged, so the empty state set in onResume remains.
                        Log.e("onErrorResponse",error.toString());
                    }
                });
    }

    @Override
    protected void HandleTitleBarEvent(BaseActivity.TitleBar _component, View _view) {
        if (_component.equals(TitleBar.LEFT)){
            finish();
        }
    }

}
