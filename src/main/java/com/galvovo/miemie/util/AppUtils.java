/*
 * Two small helpers: converting dp to pixels, and mapping rental order status codes to display
 * text.
 */
package com.galvovo.miemie.util;

import android.content.Context;

public class AppUtils {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //租车订单状态的显示文字
    public static String getStatus(String orderStatus) {
        // Codes are compared as strings; any other code, or null, returns an empty string.
        if ("1".equals(orderStatus)) {
            return "已预订";
        } else if ("5".equals(orderStatus)) {
            return "用车中";
        } else if ("10".equals(orderStatus)) {
            return "待支付";
        } else if ("15".equals(orderStatus)) {
            return "已支付";
        } else if ("20".equals(orderStatus)) {
            return "已评价";
        } else if ("25".equals(orderStatus)) {
            return "已取消";
        }
        return "";
    }
}
