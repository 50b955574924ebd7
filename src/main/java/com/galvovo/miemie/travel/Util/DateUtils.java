/*
 * Formats a Unix time in seconds as local date-time text.
 */
package com.galvovo.miemie.travel.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    //秒级时间戳转日期
    public static String getDate(int seconds) {
        // The 1000L makes the product long, so large second counts do not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }
}
