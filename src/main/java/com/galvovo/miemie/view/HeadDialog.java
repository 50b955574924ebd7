/*
 * Offers a bottom sheet for picking a head image from photos or the camera, or cancelling. The
 * constructor only reads the display; builder() inflates the view and sets the fields, so it must
 * run before selectPhoto, takePhoto or cancel, which use them, while show() does nothing until it
 * has. Fields are protected so subclasses can reach them.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

public class HeadDialog {
    protected Context context;
    protected Dialog dialog;
    protected TextView text_head_select;
    protected TextView text_head_take;
    protected TextView text_cancel;
    protected Display display;

    public HeadDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public HeadDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_select_head, null);

        text_head_select = (TextView) view.findViewById(R.id.text_head_select);
        text_head_take = (TextView) view.findViewById(R.id.text_head_take);
        text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        LinearLayout dialog_layout = (LinearLayout) view
                .findViewById(R.id.dialog_head);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);


        // The sheet spans the full display width, with height fitting its content.
        dialog_layout.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public HeadDialog selectPhoto(final View.OnClickListener listener){
          text_head_select.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The caller's listener runs first, then the dialog closes.
                  listener.onClick(v);
                  dialog.dismiss();
              }
          });
          return this;
    }

    public HeadDialog takePhoto(final View.OnClickListener listener){
          text_head_take.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  listener.onClick(v);
                  dialog.dismiss();
              }
          });
          return this;
    }

    /**
     * Clicking cancel only dismisses the dialog.
     */
    public HeadDialog cancel(final View.OnClickListener listener){
          text_cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();
              }
          });
          return this;
    }



    public void show() {
        // Guards against show() being called before builder().
        if (dialog!=null){
            dialog.show();
        }
    }
}
