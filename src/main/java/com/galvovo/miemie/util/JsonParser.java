/*
 * Converts single face-recognition JSON objects into FaceInfo and FaceCandidate beans. Both
 * methods return null for null input and throw JSONException when a required key is missing or
 * cannot be converted.
 */
package com.galvovo.miemie.util;

import com.galvovo.miemie.bean.FaceCandidate;
import com.galvovo.miemie.bean.FaceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

  /**
   * All twelve keys are required. getInt also accepts decimal numbers, which it truncates, and
   * numeric strings.
   */
  public static FaceInfo parseFaceInfo(JSONObject jsonObject) throws JSONException {

    if (jsonObject != null) {

      FaceInfo faceInfo = new FaceInfo();
      faceInfo.setFaceId(jsonObject.getString("face_id"));
      faceInfo.setX(jsonObject.getInt("x"));
      faceInfo.setY(jsonObject.getInt("y"));
      faceInfo.setHeight(jsonObject.getInt("height"));
      faceInfo.setWidth(jsonObject.getInt("width"));
      faceInfo.setPitch(jsonObject.getInt("pitch"));
      faceInfo.setRoll(jsonObject.getInt("roll"));
      faceInfo.setYaw(jsonObject.getInt("yaw"));
      faceInfo.setAge(jsonObject.getInt("age"));
      faceInfo.setGender(jsonObject.getInt("gender"));
      faceInfo.setGlass(jsonObject.getBoolean("glass"));
      faceInfo.setExpression(jsonObject.getInt("expression"));

      return faceInfo;
    }
    return null;
  }

  /**
   * person_id, face_id and confidence are required. tag and person_name are optional and are left
   * unset when absent.
   */
  public static FaceCandidate parseFaceCandidate(JSONObject jsonObject) throws JSONException{
      if (jsonObject != null) {
          FaceCandidate candidate = new FaceCandidate();
          candidate.mPersonId = jsonObject.getString("person_id");
          candidate.mFaceId = jsonObject.getString("face_id");
          candidate.mConfidence = jsonObject.getDouble("confidence");
          if (jsonObject.has("tag"))
            candidate.mTag = jsonObject.getString("tag");

          if (jsonObject.has("person_name"))
              candidate.mPersonName = jsonObject.getString("person_name");
          return candidate;
      }

      return null;
  }
}
