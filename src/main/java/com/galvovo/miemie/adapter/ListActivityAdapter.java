/*
 * Lists UserMessageBean messages from a list held by reference, showing the resume, content and
 * release time in each row. A tap passes the message's hasUrl flag, content, resume and url to the
 * ShowDetailListener, which decides how to show the detail.
 */
package com.galvovo.miemie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.bean.UserMessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//消息列表，点一行交给 ShowDetailListener
public class ListActivityAdapter extends BaseAdapter {
    private Context context;
    private List<UserMessageBean> list;
    /**
     * Must be set through setShowDetailListener before any row is tapped, because the click
     * handler calls it directly.
     */
    private ShowDetailListener showDetailListener;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public interface ShowDetailListener {
        /**
         * hasUrl arrives as an int parsed from the bean's string field, so that field must hold a
         * decimal number, or the tap throws NumberFormatException.
         */
        void showDetail(int hasUrl, String content, String resume, String url);
    }

    public ListActivityAdapter(Context context, List<UserMessageBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setShowDetailListener(ShowDetailListener showDetailListener) {
        this.showDetailListener = showDetailListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserMessageBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        final UserMessageBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_resume)).setText(bean.getResume());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(format.format(new Date(bean.getReleaseTime())));
        // Set again on each bind, so a recycled row reports the message it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailListener.showDetail(Integer.parseInt(bean.getHasUrl()), bean.getContent(), bean.getResume(), bean.getUrl());
            }
        });
        return convertView;
    }
}
