/*
 * Eagerly built singleton. ParseResult writes its package-private fields directly and callers read
 * them through the getters; each field is null when the most recently parsed face lacked that
 * landmark.
 */
package com.galvovo.miemie.face;

import android.graphics.Point;

/**
 * 最近一帧的嘴唇关键点（预览帧坐标），由 ParseResult 写入
 */
public class FaceMouth {
    private static final FaceMouth instance = new FaceMouth();
    Point mouth_upper_lip_top;
    Point mouth_lower_lip_bottom;

    public static FaceMouth getInstance() {
        return instance;
    }

    public Point getMouth_upper_lip_top() {
        return mouth_upper_lip_top;
    }

    public Point getMouth_lower_lip_bottom() {
        return mouth_lower_lip_bottom;
    }
}
