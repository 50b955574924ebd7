/*
 * Lists IllegalInfo records from the list the caller passed in. That list is held by reference, so
 * the caller's changes show after notifyDataSetChanged. Each row shows the time, area, points and
 * fine. A tap opens IllegalDetailActivity with the record's id under "illegalId".
 */
package com.galvovo.miemie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.person.IllegalDetailActivity;
import com.galvovo.miemie.bean.IllegalInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//违章列表，点一行看违章详情
public class IllegalAdapter extends BaseAdapter {
    private Context context;
    private List<IllegalInfo> list;
    /**
     * Formats to the minute, with no seconds. One instance per adapter is shared by every getView
     * call on the UI thread.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public IllegalAdapter(Context context, List<IllegalInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IllegalInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_illegal, parent, false);
        }
        final IllegalInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_illegal_date)).setText(format.format(new Date(info.getDate())));
        ((TextView) convertView.findViewById(R.id.tv_illegal_area)).setText(info.getArea());
        ((TextView) convertView.findViewById(R.id.tv_illegal_fen)).setText("扣" + info.getFen() + "分");
        ((TextView) convertView.findViewById(R.id.tv_illegal_money)).setText("罚款" + info.getMoney() + "元");
        // A new listener is set on each bind, so a reused row opens the record it shows now, not
        // the one it held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IllegalDetailActivity.class);
                intent.putExtra("illegalId", info.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
