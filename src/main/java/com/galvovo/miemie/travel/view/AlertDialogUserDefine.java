/*
 * Narrows the base AlertDialog's chained setters so they return this subclass, which lets a chain
 * started with builder() reach setCancelable and dismiss. Each override only delegates and returns
 * this. setMsg is not overridden, so calling it in a chain returns the base type.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.view.View;

import com.galvovo.miemie.view.AlertDialog;

/**
 * 出行的确认框：租车提示框之上加可否取消和关闭
 */
public class AlertDialogUserDefine extends AlertDialog {

    public AlertDialogUserDefine(Context context) {
        super(context);
    }

    @Override
    public AlertDialogUserDefine builder() {
        super.builder();
        return this;
    }

    @Override
    public AlertDialogUserDefine setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogUserDefine setPositiveButton(String text, View.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogUserDefine setNegativeButton(String text, View.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Uses the base class's protected dialog, so builder() must have run before this and dismiss
     * are called.
     */
    public AlertDialogUserDefine setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
