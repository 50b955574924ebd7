/*
 * Eagerly built singleton whose fields ParseResult writes directly; they hold the last face
 * parsed, or 0 before any face.
 */
package com.galvovo.miemie.face;

/**
 * 最近一帧的人脸框上下边（预览帧坐标），由 ParseResult 写入
 */
public class FacePosition {
    private static final FacePosition instance = new FacePosition();
    int top;
    int bottom;

    public static FacePosition getInstance() {
        return instance;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
