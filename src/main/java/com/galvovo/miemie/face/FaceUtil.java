/*
 * Static helpers that rotate landscape preview coordinates into portrait ones and draw a face box
 * and its landmark points.
 */
package com.galvovo.miemie.face;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 预览帧（width×height，横向）坐标的旋转与人脸框绘制
 */
public class FaceUtil {

    //顺时针转 90 度，得到 height×width 的竖向坐标
    public static Rect RotateDeg90(Rect r, int width, int height) {
        // With width 640 and height 480, the rect (100,50,200,150) becomes (330,100,430,200).
        return new Rect(height - r.bottom, r.left, height - r.top, r.right);
    }

    public static Point RotateDeg90(Point p, int width, int height) {
        return new Point(height - p.y, p.x);
    }

    //画旋转后的人脸框和关键点，前置摄像头左右镜像
    public static void drawFaceRect(Canvas canvas, FaceRect face, int width, int height, boolean frontCamera,
                                    boolean drawOriRect) {
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 203, 15));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Copies the chosen rect so the mirroring below never alters the FaceRect itself.
        Rect bound = new Rect(drawOriRect ? face.raw_bound : face.bound);
        if (frontCamera) {
            // Mirrors across the rotated width: left 330 and right 430 with height 480 become 50
            // and 150.
            bound.set(height - bound.right, bound.top, height - bound.left, bound.bottom);
        }
        canvas.drawRect(bound, paint);
        if (face.point != null) {
            for (Point p : face.point) {
                // Points get the same horizontal mirror as the box.
                canvas.drawCircle(frontCamera ? height - p.x : p.x, p.y, 4, paint);
            }
        }
    }
}
