/*
 * Binds each map's reason entry to one list row and reuses recycled rows.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

//取消原因列表，每行一个原因
public class ReasonItemAdapter extends BaseAdapter {
    private List<Map> list;
    private Context context;

    public ReasonItemAdapter(Context context, List<Map> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is itself a TextView, so the row is cast directly
            // below. A missing reason key becomes the text "null" through String.valueOf.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position).get("reason")));
        return convertView;
    }
}
