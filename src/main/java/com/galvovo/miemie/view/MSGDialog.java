/*
 * Shows a message dialog with cancel and confirm buttons. builder() must run first, as it creates
 * the dialog and text views that the setters and show() use. setMsg and the button setters keep
 * the layout's default text when given null or empty strings. Each button runs the caller's
 * listener and then dismisses.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

public class MSGDialog {
    private Context context;
    private Dialog dialog;
    private TextView text_msg;
    private TextView text_cancel;
    private TextView text_sure;
    private Display display;

    public MSGDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public MSGDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_msg, null);

        LinearLayout dialog_layout = (LinearLayout) view
                .findViewById(R.id.dialog_layout);
        text_msg = (TextView) view.findViewById(R.id.text_msg);
        text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        text_sure = (TextView) view.findViewById(R.id.text_sure);


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);


        // Width is 65% of display width, e.g. 1080 px gives 702 px, with height fitting content.
        dialog_layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth()* 0.65), LinearLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public MSGDialog setMsg(String msg){
        if(msg != null && !msg.equals("")){
            text_msg.setText(msg);
        }
        return this;
    }

    public MSGDialog setCancel(String cancel,final View.OnClickListener listener){
        if(cancel != null && !cancel.equals("")){
            text_cancel.setText(cancel);
        }

          // The handler is set even when the label is left unchanged; the listener runs before
          // dismiss, and a null listener throws on click.
          text_cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  listener.onClick(v);
                  dialog.dismiss();
              }
          });
          return this;
    }
    public MSGDialog setSure(String sure,final View.OnClickListener listener){
        if(sure != null && !sure.equals("")){
            text_sure.setText(sure);
        }

        text_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }



    public void show() {
        // Skips showing if builder() has not run.
        if (dialog!=null){
            dialog.show();
        }
    }
}
