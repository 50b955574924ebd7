/*
 * Returns true only for a non-null, non-empty string made entirely of the ASCII digits 0–9.
 */
package com.galvovo.miemie.util;

public class StringUtil {

    //是否全为数字
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
