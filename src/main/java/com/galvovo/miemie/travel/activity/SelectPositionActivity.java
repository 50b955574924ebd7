/*
 * Picks a pick-up or drop-off location for a trip and returns it to the caller as position,
 * latitude and longitude extras. It draws on three sources: the per-user history list in
 * SharedPreferences, live map suggestions requested as the user types, and the saved home and
 * company addresses fetched from the server on every resume. A tap on a history or suggestion row
 * returns that row at once. A tap on the home or company row returns the saved address, or opens
 * SelectHomePositionActivity if the label still shows its placeholder. The suggest list and the
 * ListView's adapter are replaced together so that row positions stay aligned.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.galvovo.miemie.util.StatusBarCompatUtils;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectPositionActivity extends BaseActivity implements OnClickListener, OnGetSuggestionResultListener {

    private final int REQUEST_CODE_START = 1234;
    private final int REQUEST_CODE_END = 1235;
    private final int REQUEST_HOME = 4321;
    private final int REQUEST_COMPANY = 5321;
    private EditText etInput;
    private ListView listView;
    /**
     * Read from the intent with a default of 0, which means pick-up; 1 means destination. The
     * value is also passed to the adapter.
     */
    private int type;

    private PositionItemAdapter adapter;
    /**
     * History list shared through preferences with SelectHomePositionActivity under the same key.
     * Entries added here come from filtered suggestions, so each has a non-null key and pt.
     */
    List<SuggestionInfo> ordinaryLocs;
    private SharedPreferences sp;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * Rows are indexed by position in this list. It starts as the same object as ordinaryLocs and
     * is replaced by each suggestion result.
     */
    List<SuggestionInfo> suggest;

    private AutoRelativeLayout rl_selectposition;
    private AutoRelativeLayout rl_selectpositioncompany;
    private ImageView write_homeaddress, write_companyaddress;
    private TextView select_homevalue, select_companyvalue,select_city;
    /**
     * Filled only by a successful getPassengerUserInfo. onClick reads the home and company values
     * when the matching label no longer shows its placeholder.
     */
    private LatLng homeLatlng;
    private LatLng companyLatlng;
    private String homeposition;
    private String companyposition;
    private Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_select_position);
        etInput = (EditText) findViewById(R.id.et_input_addr);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        StatusBarCompatUtils.compat(SelectPositionActivity.this, getResources().getColor(R.color.yellow));
        rl_selectposition = (AutoRelativeLayout) findViewById(R.id.rl_selectposition);
        rl_selectposition.setOnClickListener(this);
        rl_selectpositioncompany = (AutoRelativeLayout) findViewById(R.id.rl_selectpositioncompany);
        rl_selectpositioncompany.setOnClickListener(this);
        write_companyaddress = (ImageView) findViewById(R.id.write_companyaddress);
        write_companyaddress.setOnClickListener(this);
        write_homeaddress = (ImageView) findViewById(R.id.write_homeaddress);
        write_homeaddress.setOnClickListener(this);
        select_homevalue = (TextView) findViewById(R.id.select_homevalue);
        select_companyvalue = (TextView) findViewById(R.id.select_companyvalue);
        select_city = (TextView) findViewById(R.id.select_city);
        select_city.setText(AppConstant.CURRENT_CITY);
        // Sets the drop-off title first; type 0 overwrites it with the pick-up title just below.
        setTitle(getResources().getString(R.string.select_getoffsite));
        listView = (ListView) findViewById(R.id.lv_positions);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            etInput.setHint(getResources().getText(R.string.where_are_u));
            setTitle(getResources().getString(R.string.select_getonsite));
        } else if (type == 1) {
            etInput.setHint(getResources().getText(R.string.where_to_go));

        }
        sp = getSharedPreferences("sp_locs", MODE_PRIVATE);
        // Uses the same preferences file and per-user key as SelectHomePositionActivity, so both
        // screens read and extend one history.
        String locs = sp.getString("locs" + LocationApplication.username, null);
        if (locs != null && !"".equals(locs)) {
            ordinaryLocs = new Gson().fromJson(locs,
                    new TypeToken<ArrayList<SuggestionInfo>>() {
                    }.getType());
        } else {
            ordinaryLocs = new ArrayList<>();
        }
        // While the two fields are the same object, tapping a history row finds its own key and
        // adds nothing.
        suggest = ordinaryLocs;
        adapter = new PositionItemAdapter(this, ordinaryLocs, type);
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
                    // Only non-empty text triggers a request, with a fixed city name as fallback
                    // when no current city is known. Results come back in onGetSuggestionResult.
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(cs.toString()).city(AppConstant.CURRENT_CITY == null ? "天津" : AppConstant.CURRENT_CITY));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // 单击选择列表 填入自定义坐标
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Example: city "A", district "B" and key "C" give the address "ABC".
                String address = suggest.get(position).city + suggest.get(position).district + suggest.get(position).key;
                intent.putExtra("position",address) ;
                intent.putExtra("latitude",suggest.get(position).pt.latitude) ;
                intent.putExtra("longitude",suggest.get(position).pt.longitude) ;
                boolean flg=false;
                // Duplicates are matched by key only, scanning the whole history.
                for(SuggestionInfo item:ordinaryLocs){
                    if(item.key.equals(suggest.get(position).key)){
                        flg=true;
                    }
                }
                if(!flg){
                    ordinaryLocs.add(suggest.get(position));
                    // Written before finish so the new entry is on disk when the next screen reads
                    // it.
                    sp.edit()
                            .putString("locs" + LocationApplication.username,
                                    new Gson().toJson(ordinaryLocs)).commit();
                }
                setResult(RESULT_OK, intent);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Unlike the home editor, this screen closes right after setting the result, with
                // no server call.
                finish();

            }
        });
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Closes without setting a result, so the caller gets the default cancelled result.
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume so the labels show an address just saved in
        // SelectHomePositionActivity once that screen returns.
        getPassengerUserInfo();
    }

    @Override
    protected void onDestroy() {
        mSuggestionSearch.destroy();
        super.onDestroy();
    }


    private void getPassengerUserInfo() {


        // Posts with an empty parameter map. Success updates the home and company fields and
        // labels; failure shows a toast.
        VolleyRequestUtil.AddRequestPost(SelectPositionActivity.this, "http://203.0.113.10:8888/rest/api/travel/mobile/getPassengerUserInfo", "",
                new HashMap(),
                new VolleyListenerInterface(SelectPositionActivity.this) {


                    @Override
                    public void onMySuccess(JSONObject result) {

                        Log.i("resultsuccess", result.toString());
                        try {

                            // Home is read only when present. The label is set after both
                            // coordinates parse, so a parse failure leaves the label unchanged and
                            // onClick still treats home as unset.
                            if (result.getJSONObject("data").has("home")) {
                                JSONObject homeobject = result.getJSONObject("data").getJSONObject("home");
                                homeLatlng = new LatLng(Double.parseDouble(homeobject.getString("latitude")), Double.parseDouble(homeobject.getString("longitude")));
                                homeposition = homeobject.getString("detailAddress");
                                select_homevalue.setText(homeposition);

                            }

                            // Company is read straight from data. Any exception in this block,
                            // from a missing key or an unparsable number, is caught below, and
                            // values already assigned for home stay in place.
                            JSONObject companyobject = result.getJSONObject("data").getJSONObject("company");
                            if (companyobject != null) {
                                companyLatlng = new LatLng(Double.parseDouble(companyobject.getString("latitude")), Double.parseDouble(companyobject.getString("longitude")));
                                companyposition = companyobject.getString("detailAddress");
                                select_companyvalue.setText(companyposition);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("当前网络不可用，请检查网络连接");

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each view id is tested in its own if, and each tested id matches at most one branch.
        if (v.getId() == R.id.rl_selectposition) {
            // The label text is the only signal for whether a home address was loaded. If it still
            // equals the placeholder resource, the editor opens; otherwise the saved home is
            // returned.
            if(select_homevalue.getText().toString().equals(getResources().getString(R.string.setting_homeaddress))){
                Intent i = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                i.putExtra("selecttype",1);
                startActivityForResult(i, REQUEST_HOME);
            } else {
                // Returns the saved home as the result without adding it to the history list.
                Intent intent = new Intent();
                intent.putExtra("position",homeposition) ;
                intent.putExtra("latitude",homeLatlng.latitude) ;
                intent.putExtra("longitude",homeLatlng.longitude) ;
                boolean flg=false;
                if(!flg){
                    sp.edit()
                            .putString("locs" + LocationApplication.username,
                                    new Gson().toJson(ordinaryLocs)).commit();
                }
                setResult(RESULT_OK, intent);

                finish();
            }
        }
        if (v.getId() == R.id.rl_selectpositioncompany) {
            // Same rule for company: the placeholder text opens the editor, any other text returns
            // the saved company address.
            if(select_companyvalue.getText().toString().equals(getResources().getString(R.string.setting_companyaddress))){
                Intent i = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
                i.putExtra("selecttype", 2);
                startActivityForResult(i, REQUEST_COMPANY);
            } else {
                Intent intent = new Intent();
                intent.putExtra("position",companyposition) ;
                intent.putExtra("latitude",companyLatlng.latitude) ;
                intent.putExtra("longitude",companyLatlng.longitude) ;
                boolean flg=false;
                if(!flg){
                    sp.edit()
                            .putString("locs" + LocationApplication.username,
                                    new Gson().toJson(ordinaryLocs)).commit();
                }
                setResult(RESULT_OK, intent);
                finish();

            }
        }
        if (v.getId() == R.id.header_left_btn) {
            finish();
        }
        // The edit icon always opens the home editor, even when a home address is already shown.
        if(v.getId()==R.id.write_homeaddress){
            Intent i = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
            //进入填写家庭地址界面类型为1
            i.putExtra("selecttype",1);
            startActivityForResult(i, REQUEST_COMPANY);

        }
        // The company edit icon always opens the editor in company mode.
        if(v.getId()==R.id.write_companyaddress){
            Intent i = new Intent(SelectPositionActivity.this, SelectHomePositionActivity.class);
            i.putExtra("selecttype",2);
            startActivityForResult(i, REQUEST_COMPANY);
        }

    }

    /**
     * 获取在线建议搜索结果，得到requestSuggestion返回的搜索结果
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or a null suggestion list keeps the list now on screen.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // A fresh list is built so the history list is never emptied. Entries lacking a key or
        // point are dropped because the tap handler dereferences both.
        suggest = new ArrayList<>();
        for (SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null && info.pt != null) {
                suggest.add(info);
            }
        }
        // The adapter is replaced together with suggest so that positions line up.
        adapter = new PositionItemAdapter(this, suggest, type);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private boolean hasResult = true;
    private String failDriverIds = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the editor screens are not read here; the labels refresh through onResume
        // instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据地址转换成经纬度
     *
     * @param addr
     */
    private void geocode(String addr) {
        // Creates a new GeoCoder on each call and asks for a forward geocode of addr within a
        // fixed city.
        GeoCoder geoCoder = GeoCoder.newInstance();
        GeoCodeOption option = new GeoCodeOption();
        option.city("天津");
        option.address(addr);
        geoCoder.geocode(option);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                geoCodeResult.getLocation();
            }
        });

    }

    /**
     * 根据经纬度转换成地址
     *
     * @param point
     */
    private void reverseGeocode(LatLng point) {
        // Creates a new GeoCoder on each call and requests the address for point.
        GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(point);
        geoCoder.reverseGeoCode(op);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                arg0.getAddress();
            }
        });
    }

}
