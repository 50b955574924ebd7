/*
 * A plain Dialog subclass that only passes the context to Dialog's constructor.
 */
package com.galvovo.miemie.travel.view;

import android.app.Dialog;
import android.content.Context;

//等待司机应答时的加载框
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
