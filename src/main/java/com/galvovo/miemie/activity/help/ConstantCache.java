/*
 * Static fields shared across screens for the life of the process: the face-check result and its
 * reference image, the visible home tab, and the last location and city. None of them is saved to
 * storage.
 */
package com.galvovo.miemie.activity.help;

import com.baidu.mapapi.model.LatLng;

/**
 * 进程内的共享状态
 */
public class ConstantCache {
    //本次认证中人脸与身份证比对是否通过
    public static boolean isFaceCheckOk;
    //身份证正面照的本地路径，人脸比对的参照
    public static String faceCheckImagePath = "";
    //首页当前显示的是否租车页
    public static boolean isRentalFragmentShow;
    //最近一次定位
    public static LatLng latLng;
    public static String location_city;
}
