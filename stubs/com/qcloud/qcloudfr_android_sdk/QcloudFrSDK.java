// Stand-in for the Qcloud face recognition client (the cloud service is not rebuilt): persons kept in memory
// as id -> digest of their image; verify compares digests; detect gives one face boxed from the image size.
package com.qcloud.qcloudfr_android_sdk;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QcloudFrSDK {
    private final Map<String, String> persons = new ConcurrentHashMap<>();

    public QcloudFrSDK(String appId, String sign) {
    }

    private static String digest(String imagePath) throws IOException {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(imagePath)));
            return String.format("%040x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("errorcode", code).put("errormsg", msg);
    }

    public JSONObject DetectFace(String imagePath) throws IOException, JSONException {
        String id = digest(imagePath);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        int w = o.outWidth, h = o.outHeight;
        if (w <= 0 || h <= 0) {
            return answer(-1, "ERROR_IMAGE_DECODE");
        }
        JSONObject face = new JSONObject().put("face_id", id).put("x", w / 4).put("y", h / 4)
                .put("width", w / 2).put("height", h / 2).put("pitch", 0).put("roll", 0).put("yaw", 0)
                .put("age", 0).put("gender", 0).put("glass", false).put("expression", 0);
        return answer(0, "OK").put("session_id", id).put("image_width", w).put("image_height", h)
                .put("face", new JSONArray().put(face));
    }

    public JSONObject NewPerson(String imagePath, String personId, List<String> groupIds)
            throws IOException, JSONException {
        if (persons.putIfAbsent(personId, digest(imagePath)) != null) {
            return answer(-1302, "ERROR_PERSON_EXISTED");
        }
        return answer(0, "OK").put("person_id", personId);
    }

    public JSONObject FaceVerify(String imagePath, String personId) throws IOException, JSONException {
        String known = persons.get(personId);
        if (known == null) {
            return answer(-1303, "ERROR_PERSON_NOT_EXISTED");
        }
        boolean match = known.equals(digest(imagePath));
        return answer(0, "OK").put("ismatch", match).put("confidence", match ? 100.0 : 0.0);
    }
}
