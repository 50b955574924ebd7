/*
 * Binds Baidu address suggestions to two-line list rows and reuses recycled rows.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;

import java.util.List;

//地址列表：名称，城市+区县
public class PositionItemAdapter extends BaseAdapter {
    private List<SuggestionInfo> list;
    private Context context;

    public PositionItemAdapter(Context context, List<SuggestionInfo> list, int type) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SuggestionInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets fitting layout params
            // while the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The first line shows the suggestion key; the second joins city and district with no
        // separator between them.
        SuggestionInfo info = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.key);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.city + info.district);
        return convertView;
    }
}
