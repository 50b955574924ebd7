// Stand-in for the iFlytek face detection engine (not rebuilt): any non-empty frame holds one face, a centred
// square half the frame's short side; no landmarks. Result: {"ret":0,"face":[{"position":{left,top,right,bottom},"landmark":{}}]}.
package com.iflytek.cloud;

import android.content.Context;

public class FaceDetector {
    public static FaceDetector createDetector(Context context, String params) {
        return new FaceDetector();
    }

    public String trackNV21(byte[] nv21, int width, int height, int isAlign, int direction) {
        if (nv21 == null || nv21.length == 0) {
            return "{\"ret\":0,\"face\":[]}";
        }
        int s = Math.min(width, height) / 2, l = (width - s) / 2, t = (height - s) / 2;
        return "{\"ret\":0,\"face\":[{\"position\":{\"left\":" + l + ",\"top\":" + t + ",\"right\":" + (l + s)
                + ",\"bottom\":" + (t + s) + "},\"landmark\":{}}]}";
    }

    public void destroy() {
    }
}
