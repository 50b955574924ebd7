/*
 * Holds shared constants only: two group key strings and three consecutive int menu codes, 101
 * through 103. It keeps no state.
 */
package com.galvovo.miemie.bean;

public class MenuType {
    public static final String SHARE_CAR_GROUP = "allstarGroup";
    public static final String SHARE_CAR_GROUP_REAL = "sharecarGroup";
    //注册码
    public static final int MENU_FACE_DETECT = 101;
    //验证码
    public static final int MENU_FACE_VERIFY = 102;
    //查找码（人脸识别）
    public static final int MENU_FACE_IDENTIFY = 103;
}
