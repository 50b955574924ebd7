/*
 * Reads the engine's JSON, whose face array holds a position box and optional landmark points for
 * each face, and builds one FaceRect per face. While parsing, it writes the box edges and four
 * named landmarks into the FacePosition, FaceMouth and FaceEyebrow singletons, so after several
 * faces they hold the last face's values. Any JSONException abandons the whole result.
 */
package com.galvovo.miemie.face;

import android.graphics.Point;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析人脸检测引擎的结果，同时更新 FaceMouth、FaceEyebrow、FacePosition
 */
public class ParseResult {

    public static FaceRect[] parseResult(String result) {
        try {
            JSONArray faces = new JSONObject(result).getJSONArray("face");
            FaceRect[] rects = new FaceRect[faces.length()];
            for (int i = 0; i < faces.length(); i++) {
                JSONObject face = faces.getJSONObject(i);
                JSONObject position = face.getJSONObject("position");
                FaceRect rect = new FaceRect();
                rect.bound.set(position.getInt("left"), position.getInt("top"), position.getInt("right"),
                        position.getInt("bottom"));
                // Overwritten for each face, so after the loop these hold the last face's box.
                FacePosition.getInstance().top = rect.bound.top;
                FacePosition.getInstance().bottom = rect.bound.bottom;
                JSONObject landmark = face.optJSONObject("landmark");
                // The array is sized by the number of landmark keys, so every key fills one slot;
                // no landmark gives an empty array.
                rect.point = new Point[landmark == null ? 0 : landmark.length()];
                FaceMouth mouth = FaceMouth.getInstance();
                FaceEyebrow eyebrow = FaceEyebrow.getInstance();
                // Resets before each face so landmarks from an earlier face or call cannot linger
                // when this face lacks them.
                mouth.mouth_upper_lip_top = mouth.mouth_lower_lip_bottom = null;
                eyebrow.left_eyebrow_middle = eyebrow.right_eyebrow_middle = null;
                Iterator<String> keys = landmark == null ? null : landmark.keys();
                // Points are stored in the JSON object's key order, not in a fixed landmark order.
                for (int p = 0; keys != null && keys.hasNext(); p++) {
                    String key = keys.next();
                    // Each landmark must have integer x and y, or the JSONException discards every
                    // face.
                    Point point = new Point(landmark.getJSONObject(key).getInt("x"), landmark.getJSONObject(key).getInt("y"));
                    rect.point[p] = point;
                    if ("mouth_upper_lip_top".equals(key)) {
                        mouth.mouth_upper_lip_top = point;
                    } else if ("mouth_lower_lip_bottom".equals(key)) {
                        mouth.mouth_lower_lip_bottom = point;
                    } else if ("left_eyebrow_middle".equals(key)) {
                        eyebrow.left_eyebrow_middle = point;
                    } else if ("right_eyebrow_middle".equals(key)) {
                        eyebrow.right_eyebrow_middle = point;
                    }
                }
                rects[i] = rect;
            }
            return rects;
        } catch (JSONException e) {
            // Returns null rather than an empty array, so callers must check. An empty face array
            // instead returns a zero-length array and leaves the singletons untouched.
            return null;
        }
    }
}
