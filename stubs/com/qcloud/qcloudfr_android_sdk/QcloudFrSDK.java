// Stand-in for the Qcloud face recognition client (the cloud service is not rebuilt): persons kept in memory as
// id -> brightness signature of their image (8x8 cells, bit set where a cell is brighter than the whole); verify
// scores the differing cells (none 100, 16 or more 0); detect gives one face boxed from the image size.
package com.qcloud.qcloudfr_android_sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QcloudFrSDK {
    private final Map<String, Long> persons = new ConcurrentHashMap<>();

    /**
     * The app id and signature are ignored here, whereas the real client sends them with each
     * request to authorize it with the cloud service.
     */
    public QcloudFrSDK(String appId, String sign) {
    }

    private static long signature(String imagePath) throws IOException {
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image == null) {
            throw new IOException("cannot decode " + imagePath);
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        long[] cells = new long[64];
        long total = 0;
        for (int i = 0; i < px.length; i++) {
            int v = (px[i] >> 16 & 255) + (px[i] >> 8 & 255) + (px[i] & 255);
            cells[i / w * 8 / h * 8 + i % w * 8 / w] += v;
            total += v;
        }
        long sig = 0;
        for (int c = 0; c < 64; c++) {
            sig |= cells[c] * 64 > total ? 1L << c : 0;
        }
        return sig;
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("errorcode", code).put("errormsg", msg);
    }

    public JSONObject DetectFace(String imagePath) throws IOException, JSONException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        int w = o.outWidth, h = o.outHeight;
        if (w <= 0 || h <= 0) {
            return answer(-1, "ERROR_IMAGE_DECODE");
        }
        String id = Long.toHexString(signature(imagePath));
        JSONObject face = new JSONObject().put("face_id", id).put("x", w / 4).put("y", h / 4)
                .put("width", w / 2).put("height", h / 2).put("pitch", 0).put("roll", 0).put("yaw", 0)
                .put("age", 0).put("gender", 0).put("glass", false).put("expression", 0);
        return answer(0, "OK").put("session_id", id).put("image_width", w).put("image_height", h)
                .put("face", new JSONArray().put(face));
    }

    public JSONObject NewPerson(String imagePath, String personId, List<String> groupIds)
            throws IOException, JSONException {
        // The group ids are ignored and the person lives only in this object's memory, whereas the
        // real service stores the new person on the server under those groups.
        if (persons.putIfAbsent(personId, signature(imagePath)) != null) {
            return answer(-1302, "ERROR_PERSON_EXISTED");
        }
        return answer(0, "OK").put("person_id", personId);
    }

    public JSONObject FaceVerify(String imagePath, String personId) throws IOException, JSONException {
        Long known = persons.get(personId);
        if (known == null) {
            return answer(-1303, "ERROR_PERSON_NOT_EXISTED");
        }
        double confidence = Math.max(0, 100 - 100 * Long.bitCount(known ^ signature(imagePath)) / 16.0);
        return answer(0, "OK").put("ismatch", confidence >= 75).put("confidence", confidence);
    }
}
