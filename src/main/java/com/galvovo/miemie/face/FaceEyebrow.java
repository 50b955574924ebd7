/*
 * Eagerly built singleton. ParseResult writes its package-private fields directly and callers read
 * them through the getters; each field is null when the most recently parsed face lacked that
 * landmark.
 */
package com.galvovo.miemie.face;

import android.graphics.Point;

/**
 * 最近一帧的眉毛关键点（预览帧坐标），由 ParseResult 写入
 */
public class FaceEyebrow {
    private static final FaceEyebrow instance = new FaceEyebrow();
    Point left_eyebrow_middle;
    Point right_eyebrow_middle;

    public static FaceEyebrow getInstance() {
        return instance;
    }

    public Point getLeft_eyebrow_middle() {
        return left_eyebrow_middle;
    }

    public Point getRight_eyebrow_middle() {
        return right_eyebrow_middle;
    }
}
