/*
 * Builds a vertical layout with a shared title bar on top and a caller-supplied content layout
 * filling the rest, exposing the bar's title, left and right buttons and container as public
 * fields.
 */
package com.galvovo.miemie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

/**
 * 类 说 明：通用标题栏
 */
public class BaseTitleLayout extends LinearLayout {
    private View titleBar;
    public TextView title;
    public TextView leftBtn;
    public TextView rightBtn;
    public RelativeLayout lay_title;

    public BaseTitleLayout(Context context, int contentId) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // 加入头部
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this layout without attaching, so the bar gets LinearLayout params from
        // its XML before addView.
        titleBar = inflater.inflate(R.layout.titlebar_layout, this, false);
        addView(titleBar);

        // 中间构造
        View content = inflater.inflate(contentId, null);
        // The content was inflated without a parent, so its layout params are set here to fill
        // width and height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(content, params);

        title = (TextView) getView(R.id.header_title);
        leftBtn = (TextView) getView(R.id.header_left_btn);
        rightBtn = (TextView) getView(R.id.header_right_btn);
        lay_title= (RelativeLayout)getView(R.id.titlebar_layout);

    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int id) {
        return (T) titleBar.findViewById(id);
    }

}
