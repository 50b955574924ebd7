// Stand-in for the Ping++ payment screen (billing is not rebuilt): finishes at once with "pay_result" "fail"
// (订单未支付), or "success" only after a test's own call to setPaid(true).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    private static volatile boolean paid;

    public static void setPaid(boolean p) {
        paid = p;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail")
                .putExtra("error_msg", paid ? "" : "订单未支付").putExtra("extra_msg", ""));
        finish();
    }
}
