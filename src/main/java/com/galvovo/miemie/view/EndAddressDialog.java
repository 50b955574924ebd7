/*
 * Shows a bottom-anchored dialog with an address line and two buttons, each running the caller's
 * listener and then dismissing. The constructor builds everything, so the setters can be chained
 * right after it and before show(). setBackMoney writes the different-location return fee into the
 * cancel button's text.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.bean.MarkerInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EndAddressDialog {
    private Context context;
    private Dialog dialog;
    private TextView text_address;
    private TextView text_return;
    private TextView text_set_address;

    public EndAddressDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_end_address, null);

        text_address = (TextView) view.findViewById(R.id.text_address);
        text_return = (TextView) view.findViewById(R.id.text_cancel);
        text_set_address = (TextView) view.findViewById(R.id.text_ok);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertMsgDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Anchors the dialog window to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
    }

    public EndAddressDialog setAddress(String address){
        text_address.setText(address);
        return this;
    }


    public EndAddressDialog setCancel(final View.OnClickListener listener){
          text_return.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The listener runs before dismiss; a null listener throws on click.
                  listener.onClick(v);
                  dialog.dismiss();
              }
          });
          return this;
    }
    public EndAddressDialog setOk(final View.OnClickListener listener){
          text_set_address.setOnClickListener(new View.OnClickListener() {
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

    /**
     * A null back money counts as 0. When startId equals the marker's store name the fee shows
     * 0.0; otherwise the amount is rounded half up to two places, e.g. 5 shows 5.00. startId must
     * not be null.
     */
    public EndAddressDialog setBackMoney(MarkerInfo markerInfo,String startId) {
        double backmoney;
        if (markerInfo.getBackMoney() == null){
            backmoney = 0;
        }else {
            backmoney = markerInfo.getBackMoney();
        }
        //如果相等说明不是异地还车
        if (startId.equals(markerInfo.getStoreName())){
            // Written to the cancel button, so this replaces that button's label.
            text_return.setText("异地还车费: " + 0.0 + "元");
        }else {
            text_return.setText("异地还车费: " + new BigDecimal(backmoney).setScale(2, RoundingMode.HALF_UP)+ "元");
        }
        return this;
    }
}
