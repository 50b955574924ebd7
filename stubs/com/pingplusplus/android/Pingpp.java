// Stand-in for the Ping++ payment SDK's entry point: createPayment opens PaymentActivity, which answers
// for the charge (unpaid unless a test called PaymentActivity.setPaid(true)).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static boolean DEBUG;
    public static int REQUEST_CODE_PAYMENT = 241;

    /**
     * The charge is ignored, unlike in Ping++, where it is the order that gets paid.
     */
    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
    }
}
