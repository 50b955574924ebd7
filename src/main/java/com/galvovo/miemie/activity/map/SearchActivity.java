/*
 * Suggests places while the user types and returns the chosen place's coordinate to the caller.
 * Each non-empty text change requests suggestions limited to ConstantCache.location_city.
 * onGetSuggestionResult rebuilds the suggest list and the displayed keys in the same order. A tap
 * returns suggest.get(position).pt under "locate" with RESULT_OK.
 */
package com.galvovo.miemie.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.help.ConstantCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点，把选中地点的坐标（locate）交回地图
 */
public class SearchActivity extends Activity implements OnGetSuggestionResultListener {
    private EditText et_search;
    private ListView lv_search;
    private SuggestionSearch suggestionSearch;
    /**
     * Kept in the same order as the adapter's keys, so a row position indexes the matching
     * suggestion.
     */
    private List<SuggestionInfo> suggest = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_search = (ListView) findViewById(R.id.lv_search);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field sends no request, so the last suggestions stay listed.
                if (s.length() > 0) {
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString())
                            .city(ConstantCache.location_city));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pt is the suggestion's LatLng. The caller reads it back with the "locate" key.
                setResult(RESULT_OK, new Intent().putExtra("locate", suggest.get(position).pt));
                finish();
            }
        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Cleared first, so a result with no suggestions leaves both lists empty instead of stale.
        // A new adapter is set for each result.
        suggest.clear();
        List<String> keys = new ArrayList<>();
        if (res.getAllSuggestions() != null) {
            for (SuggestionInfo info : res.getAllSuggestions()) {
                suggest.add(info);
                keys.add(info.key);
            }
        }
        lv_search.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keys));
    }
}
