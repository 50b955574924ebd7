package com.galvovo.miemie.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvovo.miemie.R;

/**
 * 出行的确认框：标题和两个按钮，按钮按下后先执行动作再关闭；builder 要先于各个 set 调用
 */
public class AlertDialogUserDifine {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView btn_neg;
    private TextView btn_pos;

    public AlertDialogUserDifine(Context context) {
        this.context = context;
    }

    public AlertDialogUserDifine builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_neg = (TextView) view.findViewById(R.id.btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialogUserDifine setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialogUserDifine setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogUserDifine setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btn_pos, text, listener);
    }

    public AlertDialogUserDifine setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btn_neg, text, listener);
    }

    private AlertDialogUserDifine setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
