/*
 * Builds and shows a share sheet with three share targets, a close icon and a bottom area that
 * dismisses it. The constructor reads the default display; builder() inflates the layout, sizes it
 * and wires every click, so it must run before show(). Each share tap calls the matching
 * OnShareListener method and then dismisses, so setListener must be given a listener before any
 * share item is tapped.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovo.miemie.R;

public class AlertDialogShare {
    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private View ll_bottom;
    private Display display;
    private View pengyou;
    private View xinlang;
    private View weixin;
    private OnShareListener listener;

    public AlertDialogShare(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialogShare builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_share, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        weixin = view.findViewById(R.id.weixin);
        pengyou = view.findViewById(R.id.pengyouquan);
        xinlang = view.findViewById(R.id.xinlang);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.85); // 宽度设置为屏幕的0.85
       ViewGroup.LayoutParams lp= lLayout_bg.getLayoutParams();
        lp.width=width;
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping the bottom area dismisses without calling the listener.
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; a null listener throws here.
                listener.WeiXin();
                dialog.dismiss();
            }
        });
        xinlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.Sina();
                dialog.dismiss();
            }
        });
        pengyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.PengYou();
                dialog.dismiss();
            }
        });


        // New FrameLayout params give the background the full display width and parent height,
        // taking the place of the params edited above.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));

        return this;
    }
    public AlertDialogShare setListener(OnShareListener listener) {
        this.listener=listener;
        return this;
    }
    /**
     * builder() must have run first, or dialog is null.
     */
    public void show() {
        dialog.show();
    }

    private ImageView iv_cancle;

    public interface OnShareListener{
        void WeiXin();
        void Sina();
        void PengYou();
    }
}
