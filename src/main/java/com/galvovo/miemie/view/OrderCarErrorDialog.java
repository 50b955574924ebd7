/*
 * Shows a dialog that lists three booking checks: ID card, driver's licence and deposit. Each row
 * has a status text and a tick or error icon. builder inflates the layout and sizes it to part of
 * the screen width. setMsg fills the rows, and setSure sets the confirm button. builder must run
 * before the other calls, since they use the views it creates.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

public class OrderCarErrorDialog {
    private Context context;
    private TextView text_deposit,text_id_card,text_driver_card,text_sure;
    private ImageView iv_driver_card,iv_deposit,iv_id_card;
    private Dialog dialog;//自定义dialog
    private Display display;

    public OrderCarErrorDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public OrderCarErrorDialog builder() {
        // 获取Dialog布局
        final View view = LayoutInflater.from(context).inflate(R.layout.order_car_dialog_msg,
                null);
        // 获取自定义Dialog布局中的控件
        final LinearLayout dialog_layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
        text_deposit = (TextView) view.findViewById(R.id.text_deposit);
        text_id_card = (TextView) view.findViewById(R.id.text_id_card);
        text_driver_card = (TextView) view.findViewById(R.id.text_driver_card);
        text_sure = (TextView) view.findViewById(R.id.text_sure);

        iv_driver_card = (ImageView) view.findViewById(R.id.iv_driver_card);
        iv_deposit = (ImageView) view.findViewById(R.id.iv_deposit);
        iv_id_card = (ImageView) view.findViewById(R.id.iv_id_card);

        // 定义自定义Dialog Style
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);

        // 调整dialog background大小
        dialog_layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.65), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Every row starts in the passed state and is switched to error only for a false flag. When
     * the deposit check fails, the amounts decide between a top-up message and a plain unpaid
     * message.
     */
    public OrderCarErrorDialog setMsg(boolean idAuthCheck,boolean driverAuthCheck,boolean cashPledgeCheck,
    double myCashPledge,double carCashPledge) {
        String cash_pledge_check = "押金已缴纳";
        String driver_check = "驾驶证验证通过";
        String id_check = "身份证验证通过";
        iv_driver_card.setImageResource(R.drawable.right);
        iv_id_card.setImageResource(R.drawable.right);
        iv_deposit.setImageResource(R.drawable.right);
        if(!idAuthCheck) {
            id_check = "身份证未验证或验证失败";
            iv_id_card.setImageResource(R.drawable.error);
        }
        if(!driverAuthCheck) {
            driver_check = "驾驶证未验证或验证失败";
            iv_driver_card.setImageResource(R.drawable.error);
        }
        if(!cashPledgeCheck) {
            if(myCashPledge<carCashPledge) {
                // The shortfall is a double joined into the string; for example, 500 paid against
                // 2000 required shows 1500.0元.
                cash_pledge_check = "押金不足，需补交" + (carCashPledge - myCashPledge) + "元";
            } else {
                cash_pledge_check = "押金未缴纳";
            }
            iv_deposit.setImageResource(R.drawable.error);
        }
        text_deposit.setText(cash_pledge_check);
        text_id_card.setText(id_check);
        text_driver_card.setText(driver_check);
        return this;
    }


    public OrderCarErrorDialog setSure(String str,
                                        final View.OnClickListener listener) {
        // A null or empty str keeps the button text from the layout.
        if (str != null && !str.equals("")) {
            text_sure.setText(str);
        }
        text_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the caller's listener first, then closes the dialog; the listener must not
                // be null.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        // If show is called before builder, dialog is still null and nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

}
