/*
 * Lets the user pick a home address (selecttype 1) or a company address (selecttype 2) from a
 * list. The list starts as the user's saved search history and is replaced by map suggestion
 * results as the user types. A tap on a row builds the result intent, adds the row to the saved
 * history if its key is new, and posts the address to the server for the chosen type. The field
 * suggest is what row positions index, so it must always be the list behind the adapter currently
 * set on the ListView. The screen closes itself only after the server confirms the save.
 */
package com.galvovo.miemie.travel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.adapter.PositionItemAdapter;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectHomePositionActivity extends BaseActivity implements OnClickListener,
        OnGetSuggestionResultListener {

    private EditText			etInput;
    private ListView			listView;
    private TextView			select_city;
    /**
     * Mode read from the intent: 1 for home, 2 for company. It picks the title, the hint, the
     * adapter's display mode and which endpoint a tapped address is sent to.
     */
    private int 				selecttype;

    private PositionItemAdapter	adapter;
    /**
     * History list, restored from JSON on start. Entries added by this class come from filtered
     * suggestions, so each has a non-null key and pt.
     */
    private List<SuggestionInfo>	ordinaryLocs;
    /**
     * List that row positions index into. At start it is the same object as ordinaryLocs; each
     * suggestion result replaces it with a new list.
     */
    private List<SuggestionInfo>	suggest;
    private SharedPreferences	sp;
    /**
     * Created in initView during onCreate and released in onDestroy.
     */
    private SuggestionSearch mSuggestionSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_select_homeposition);
        AppManager.getAppManager().addActivity(this);
        // Keeps the keyboard hidden on entry so the history list is visible at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Relies on initView having created the search object during onCreate.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * Only the left title-bar button is handled; it closes the screen without setting a result.
     */
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        setNavBtn(R.mipmap.returnjiantou, 0);
        listView = (ListView) findViewById(R.id.lv_positions);
        select_city = (TextView) findViewById(R.id.select_city);
        select_city.setText(AppConstant.CURRENT_CITY);
        etInput = (EditText) findViewById(R.id.et_input_addr);
        // A caller that passes no extra gets home mode. Any value other than 1 or 2 leaves the
        // title and hint at their layout defaults, and a tap then sends nothing to the server.
        selecttype = getIntent().getIntExtra("selecttype", 1);
        if(selecttype==1){
            setTitle(getResources().getString(R.string.edit_homeaddress));
            etInput.setHint(getResources().getText(R.string.input_homeaddress));
        } else if(selecttype==2){
            setTitle(getResources().getString(R.string.edit_comepanyaddress));
            etInput.setHint(getResources().getText(R.string.input_companyaddress));
        }

        sp = getSharedPreferences("sp_locs", MODE_PRIVATE);
        // History is kept per user by appending the user name to the key "locs", so each account
        // on the device has its own list. A missing or empty string yields an empty list.
        String locs = sp.getString("locs" + LocationApplication.username, null);
        if (locs != null && !"".equals(locs)) {
            ordinaryLocs = new Gson().fromJson(locs,
                    new TypeToken<ArrayList<SuggestionInfo>>() {
                    }.getType());
        } else {
            ordinaryLocs = new ArrayList<>();
        }
        // Sharing one list object means a tap on a history row finds its own key there, so nothing
        // is appended.
        suggest = ordinaryLocs;
        adapter = new PositionItemAdapter(this, ordinaryLocs,selecttype);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // 当输入关键字变化时，动态更新建议列表
                if (cs.length() > 0) {
                    // Requests are sent only for non-empty text, so clearing the field leaves the
                    // last list on screen. When no current city is known, a fixed city name is
                    // used. Results arrive later in onGetSuggestionResult.
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(cs.toString()).city(AppConstant.CURRENT_CITY == null ? "天津" : AppConstant.CURRENT_CITY));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 单击选择列表 填入自定义坐标
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Example: city "A", district "B" and key "C" give the address "ABC" and the main
                // address "AB".
                String address = suggest.get(position).city + suggest.get(position).district + suggest.get(position).key;
                String mainaddress = suggest.get(position).city + suggest.get(position).district ;
                double latitude = suggest.get(position).pt.latitude ;
                double longitude = suggest.get(position).pt.longitude ;
                intent.putExtra("position",address) ;
                intent.putExtra("latitude",latitude) ;
                intent.putExtra("longitude",longitude) ;
                boolean flg=false;
                // Duplicates are detected by key alone, and the whole list is scanned.
                for(SuggestionInfo item:ordinaryLocs){
                    if(item.key.equals(suggest.get(position).key)){
                        flg=true;
                    }
                }
                if(!flg){
                    ordinaryLocs.add(suggest.get(position));
                    adapter.notifyDataSetChanged();
                    // The history is written before the server call, so it is kept even if that
                    // call fails.
                    sp.edit()
                            .putString("locs" + LocationApplication.username,
                                    new Gson().toJson(ordinaryLocs)).commit();
                }
                // The result is set before the network call, so the caller gets this address
                // whenever the screen later closes.
                setResult(RESULT_OK, intent);
                if(selecttype==1){
                    // The screen is closed in the request's success callback. On error a toast is
                    // shown and the screen stays open for another pick.
                    setPassengerUserHome(mainaddress,address, String.valueOf(latitude), String.valueOf(longitude));
                } else if(selecttype==2){
                    setPassengerUserCompany(mainaddress,address, String.valueOf(latitude), String.valueOf(longitude));
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取在线建议搜索结果，得到requestSuggestion返回的搜索结果
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        // A new list is built rather than clearing suggest, because suggest may still be the same
        // object as the history list. Entries without a key or point are dropped because the tap
        // handler dereferences both.
        suggest = new ArrayList<>();
        for (SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            if (info.key != null && info.pt != null) {
                suggest.add(info);
            }
        }
        // A new adapter is set each time so that row positions match the new suggest list.
        adapter = new PositionItemAdapter(this, suggest,selecttype);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Posts the main address, the detail address and the coordinates as form fields. The
     * coordinates arrive as decimal strings made by String.valueOf.
     */
    private void setPassengerUserHome(final String mainAddress, final String detailAddress, final String latitude, final String  longitude){
        final HashMap<String,String> map=new HashMap();
        map.put("mainAddress",mainAddress);
        map.put("detailAddress",detailAddress);
        map.put("latitude",latitude);
        map.put("longitude",longitude);
        VolleyRequestUtil.AddRequestPost(SelectHomePositionActivity.this,"http://203.0.113.10:8888/rest/api/travel/mobile/setPassengerUserHome", "",
                map,
                new VolleyListenerInterface(SelectHomePositionActivity.this) {


                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.i("homesuccess", result.toString());
                        // Closes only once the server has accepted the home address.
                        finish();

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");

                    }
                });
    }
    /**
     * Same as setPassengerUserHome, but it targets the company endpoint and logs under a different
     * tag.
     */
    private void setPassengerUserCompany(final String mainAddress, final String detailAddress, final String latitude, final String  longitude){
        final HashMap<String,String> map=new HashMap();
        map.put("mainAddress",mainAddress);
        map.put("detailAddress",detailAddress);
        map.put("latitude",latitude);
        map.put("longitude",longitude);
        VolleyRequestUtil.AddRequestPost(SelectHomePositionActivity.this,"http://203.0.113.10:8888/rest/api/travel/mobile/setPassengerUserCompany", "",
                map,
                new VolleyListenerInterface(SelectHomePositionActivity.this) {


                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.i("companysuccess", result.toString());
                        finish();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");

                    }
                });
    }

}
