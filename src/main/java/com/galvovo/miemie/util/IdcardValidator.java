/*
 * Both checks parse the embedded birth date strictly through isDate, and both throw on a null
 * argument.
 */
package com.galvovo.miemie.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 身份证号校验：15 位为全数字加 yyMMdd 出生日期；18 位另有 ISO 7064 MOD 11-2 校验位
 */
public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validate15IDCard(String idcard) {
        // The 15-character form stores a two-digit year at positions 6–11, so "19" is put in front
        // before parsing it as yyyyMMdd.
        return idcard.matches("\\d{15}") && isDate("19" + idcard.substring(6, 12));
    }

    public static boolean validate18Idcard(String idcard) {
        // Only the last character may be X or x, and positions 6–13 must form a real yyyyMMdd
        // date.
        if (!idcard.matches("\\d{17}[\\dXx]") || !isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken mod 11, indexes the expected check
        // character; for example, a remainder of 2 selects 'X'. A lowercase x passes because the
        // input character is upper-cased.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates such as month 13 or February 30 instead of rolling them
        // over into a later date.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
