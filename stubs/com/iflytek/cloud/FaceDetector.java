// Stand-in for the iFlytek face detection engine (not rebuilt): reads the frame's luma plane. The face is the box
// round its bright pixels (>= 128); its dark pixels (< 64) are the features: toward larger x (the top of a face in
// a front camera's frame) the brows, split at the box's middle y into left and right, the rest the mouth, whose
// x-extent gives the lips. Result: {"ret":0,"face":[{"position":{left,top,right,bottom},"landmark":{name:{x,y}}}]}.
package com.iflytek.cloud;

import android.content.Context;

public class FaceDetector {
    public static FaceDetector createDetector(Context context, String params) {
        return new FaceDetector();
    }

    public String trackNV21(byte[] nv21, int width, int height, int isAlign, int direction) {
        int l = width, t = height, r = -1, b = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((nv21[y * width + x] & 0xff) >= 128) {
                    l = Math.min(l, x);
                    r = Math.max(r, x);
                    t = Math.min(t, y);
                    b = Math.max(b, y);
                }
            }
        }
        if (r < 0) {
            return "{\"ret\":0,\"face\":[]}";
        }
        long[] left = new long[3], right = new long[3], mouth = {width, -1, 0, 0};
        for (int y = t; y <= b; y++) {
            for (int x = l; x <= r; x++) {
                if ((nv21[y * width + x] & 0xff) >= 64) {
                    continue;
                }
                if (x > (l + r) / 2) {
                    long[] brow = y < (t + b) / 2 ? left : right;
                    brow[0] += x;
                    brow[1] += y;
                    brow[2]++;
                } else {
                    mouth[0] = Math.min(mouth[0], x);
                    mouth[1] = Math.max(mouth[1], x);
                    mouth[2] += y;
                    mouth[3]++;
                }
            }
        }
        StringBuilder marks = new StringBuilder();
        if (left[2] > 0 && right[2] > 0) {
            mark(marks, "left_eyebrow_middle", left[0] / left[2], left[1] / left[2]);
            mark(marks, "right_eyebrow_middle", right[0] / right[2], right[1] / right[2]);
        }
        if (mouth[3] > 0) {
            mark(marks, "mouth_upper_lip_top", mouth[1], mouth[2] / mouth[3]);
            mark(marks, "mouth_lower_lip_bottom", mouth[0], mouth[2] / mouth[3]);
        }
        return "{\"ret\":0,\"face\":[{\"position\":{\"left\":" + l + ",\"top\":" + t + ",\"right\":" + r
                + ",\"bottom\":" + b + "},\"landmark\":{" + marks + "}}]}";
    }

    private static void mark(StringBuilder marks, String name, long x, long y) {
        marks.append(marks.length() > 0 ? "," : "").append('"').append(name).append("\":{\"x\":").append(x)
                .append(",\"y\":").append(y).append('}');
    }

    public void destroy() {
    }
}
