/*
 * Wraps an Android Dialog built from the view_alertdialog layout, with chainable setters for its
 * title, message and buttons. builder() inflates the layout, looks up the four text views and
 * creates the Dialog, so every setter and show() depend on it having run. Each button setter makes
 * its button visible and wires a click that runs the caller's listener and then dismisses the
 * dialog.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvovo.miemie.R;

/**
 * 提示框：标题、内容和一到两个按钮；builder 要先于各个 set 调用
 */
public class AlertDialog {
    private Context context;
    /**
     * Protected so subclasses can reach the Dialog; it is null until builder() runs.
     */
    protected Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_neg = (TextView) view.findViewById(R.id.btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);
        // Uses the AlertMsgDialog style resource. Calling builder() again creates a fresh dialog
        // and replaces the stored view references.
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btn_pos, text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btn_neg, text, listener);
    }

    private AlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // listener is final so the anonymous class can capture it; a null listener still gives a
        // working button that only closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissal comes after the listener runs, so the listener sees the dialog still
                // showing and cannot keep it open.
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
