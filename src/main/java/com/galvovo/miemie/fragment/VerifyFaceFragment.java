/*
 * Runs a face check on a photo the user picks or takes, through three AsyncTasks that each call
 * the face SDK in the background and start the next one from onPostExecute. Detection first makes
 * sure the photo shows exactly one face. Registration then stores that photo as a new person under
 * a fixed group. Verification then compares the image at ConstantCache.faceCheckImagePath with
 * that person. If accepted, the photo is uploaded, its returned URL is posted with the user id,
 * and ConstantCache.isFaceCheckOk is set; failures either ask for another photo or show a toast
 * and finish the host activity.
 */
package com.galvovo.miemie.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.NetWorkUtils;
import com.galvovo.miemie.util.QcloudFrSDKUtils;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFaceFragment extends BaseGalleryFragment{

    /**
     * Holds the photo chosen in photoSelected; NewPersonTask and fileUpload read index 0, so
     * photoSelected must have filled it before those tasks run.
     */
    private List<String> mSelectedPath = new ArrayList<>();

    private int mSelectWH = 80;

    @Override
    protected void initViews() {
        mIsShowCamera = true;
    }

    @Override
    protected void photoSelected(String imagePath,boolean isFromCamera) {
        // With no connection, no task starts and the previous selection is left as it was.
        if (!NetWorkUtils.isNetworkConnected(getActivity())) {
            showNetworkSettingDialog();
        } else {
            // Clearing before adding makes a new pick replace the old one, so index 0 is always
            // the latest photo.
            mSelectedPath.clear();
            mSelectedPath.add(imagePath);
            // isFromCamera decides whether a failed detection offers a retake or a reselect.
            DetectIfFaceTask tasks = new DetectIfFaceTask(imagePath, isFromCamera);
            tasks.execute();
        }
    }

    @Override
    protected boolean cantTakePhoto() {
        // Once two or more paths are held, this shows a toast and returns true; otherwise it
        // returns false.
        if (mSelectedPath != null&&mSelectedPath.size()>=2) {
            Toast.makeText(getActivity(), "你已经选择了2张照片！", Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    class DetectIfFaceTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays null when the SDK call throws, and onPostExecute treats that as no face found.
         */
        private JSONObject mResponse;
        private boolean mIsCamera = false;
        private String mImagePath = "";

        public DetectIfFaceTask(String imagePath, boolean isCamera) {
            mImagePath = imagePath;
            mIsCamera = isCamera;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dismissWaitingDialog();

            if (mResponse == null) {
                Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            } else {
                try {
                    // When errorcode is 0, the face array length picks the next step: 1 registers
                    // the person, 2 or more shows the multiple faces dialog, and 0 asks for a new
                    // photo. If errorcode or face is missing, the JSONException handler below
                    // runs.
                    if (mResponse.getInt("errorcode") == 0) {
                        JSONArray faceArray = mResponse.getJSONArray("face");
                        if (faceArray != null && faceArray.length() == 1) {
                            // Only a photo with exactly one face goes on to registration. Example:
                            // a group photo with three faces stops here with a dialog, and the
                            // activity stays open.
                            NewPersonTask tasks = new NewPersonTask();
                            tasks.execute();
                        } else if (faceArray != null && faceArray.length() > 1) {
                            showTextDialog("检测到多张脸", "该照片中包含多张人脸，请重选一张单人照", "好");
                        } else {
                            // A camera photo gets the retake dialog and a gallery photo gets the
                            // reselect dialog; a non-zero errorcode gets the same choice below.
                            if (mIsCamera) {
                                showReCameraDialog();
                            } else {
                                showTextDialog("检测不到人脸", "你选择的图片不清晰，请重选一张", "好");
                            }
                        }
                    } else {
                        if (mIsCamera) {
                            showReCameraDialog();
                        } else {
                            showTextDialog("检测不到人脸", "你选择的图片不清晰，请重选一张", "好");
                        }
                    }
                } catch (JSONException e) {
                    showTextDialog("检测不到人脸", "发起人脸检测出错", "好");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception from showing the dialog is swallowed so the task still runs.
            try {
                showWaitingDialog("照片采集中...");
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // Cancelling must close the dialog, because onPostExecute is not called after a
            // cancel.
            dismissWaitingDialog();
        }

        @Override
        protected Boolean doInBackground (Void...params){
            // Detection runs on the reduced copy returned by FileUtils.getSmallerSizePath, not on
            // the original file.
            mImagePath= FileUtils.getSmallerSizePath(mImagePath);
            try {
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().DetectFace(mImagePath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The outcome travels in mResponse; onPostExecute ignores its Boolean argument.
            return null;
        }
    }

    /**
     * Registers the chosen photo as a new person in a single group and then starts verification.
     */
    class NewPersonTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject mResponse;
        /**
         * Set to a random UUID before the call, then replaced by the server's person_id when
         * errorcode is 0.
         */
        private String mPersonId;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads the same photo that detection checked and reduces it again, because the
            // reduced path from DetectIfFaceTask was kept inside that task.
            String mImagePath = mSelectedPath.get(0);
            mImagePath = FileUtils.getSmallerSizePath(mImagePath);
            try {
                // A new UUID on each attempt gives every registration its own id.
                mPersonId = UUID.randomUUID().toString();
                List<String> groupList = new ArrayList<>();
                groupList.add("sharecarGroup");
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().NewPerson(mImagePath, mPersonId, groupList);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                showWaitingDialog("照片分析中...");
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null response means the SDK call threw, so the flow ends with a toast and the
            // activity closes.
            if (mResponse == null) {
                Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            } else {
                try {
                    if (mResponse.getInt("errorcode") == 0) {
                        mPersonId = mResponse.getString("person_id");
                        Log.v("time", "返回的的pId：" + mPersonId);
                        CompFaceVerifyTask tasks = new CompFaceVerifyTask(mPersonId);
                        tasks.execute();
                    } else if (mResponse.getInt("errorcode") == -1302 || mResponse.getString("errormsg").equals("ERROR_PERSON_EXISTED")) {
                        // Person already exists under the id just sent: verify against it
                        CompFaceVerifyTask tasks = new CompFaceVerifyTask(mPersonId);
                        tasks.execute();
                    } else {
                        // Any other error code ends the flow the same way as a null response.
                        Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
                    dismissWaitingDialog();
                    getActivity().finish();
                }
            }

        }
    }

    /**
     * Compares the image at ConstantCache.faceCheckImagePath with the person just registered and
     * uploads the chosen photo if they match.
     */
    class CompFaceVerifyTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject mResponse;
        private String mPersonId = "";

        public CompFaceVerifyTask(String personId) {
            mPersonId = personId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Verification uses the shared cached path, not mSelectedPath, so that field must
            // already hold a path when this task runs.
            String mImagePath = ConstantCache.faceCheckImagePath;
            mImagePath = FileUtils.getSmallerSizePath(mImagePath);
            try {
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().FaceVerify(mImagePath, mPersonId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // No dialog is shown here; the one NewPersonTask opened stays visible, because that
            // task dismisses it only on failure.
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            dismissWaitingDialog();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mResponse == null) {
                Toast.makeText(getActivity(), "身份证与采集的人像信息不符，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            } else {

                try {
                    if (mResponse.getInt("errorcode") == 0) {
                        // Example: ismatch false with confidence 60 goes on to upload, while
                        // ismatch false with confidence 54.9 is rejected.
                        boolean ismatch = mResponse.getBoolean("ismatch");
                        double confidence = mResponse.getDouble("confidence");
                        Log.i("confidence",confidence+"");
                        // Accept on a match or a confidence of at least 55
                        if (ismatch || confidence >= 55) {
                            // The waiting dialog stays open until one of the upload callbacks
                            // closes it.
                            fileUpload();
                        } else {
                            Toast.makeText(getActivity(), "身份证与采集的人像信息不符，请重试！", Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                            getActivity().finish();
                        }
                    } else {
                        // A non-zero errorcode is reported to the user as a mismatch.
                        Toast.makeText(getActivity(), "身份证与采集的人像信息不符，请重试！", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "身份证与采集的人像信息不符，请重试！", Toast.LENGTH_SHORT).show();
                    dismissWaitingDialog();
                    getActivity().finish();
                }
            }
        }

        /**
         * Uploads the reduced copy of the chosen photo as a multipart part named file, with no
         * extra parameters.
         */
        private void fileUpload() {
            try {
                final String path = FileUtils.getSmallerSizePath(mSelectedPath.get(0));
                File img = new File(path);
                Map<String, String> params = new HashMap<>();
                // A missing or zero-length file sends no request, so neither callback runs.
                if (img.exists() && img.length() > 0) {
                    MultipartRequestUpload request = new MultipartRequestUpload
                            ("https://203.0.113.10/app/zuul/rest/file" + Urls.FILE_UPLOAD, "file", img, params, new VolleyListenerInterface(getActivity()) {
                                @Override
                                public void onMySuccess(JSONObject result) {
                                    Log.d("onResponse", "http://203.0.113.10/shareCarPic:" + result.toString());
                                    try {
                                        // This response uses errorCode in camelCase, unlike the
                                        // SDK's errorcode; only 0 with a fileUrl under data counts
                                        // as success.
                                        if (result.getInt("errorCode") == 0) {
                                            if (result.getJSONObject("data").get("fileUrl") != null) {
                                                savedAuthInfo(result.getJSONObject("data").getString("fileUrl"));
                                                Toast.makeText(getActivity(), "人像信息认证成功！", Toast.LENGTH_SHORT).show();
                                                // The flag is set as soon as the save request is
                                                // queued, without waiting for its result, because
                                                // savedAuthInfo is asynchronous.
                                                ConstantCache.isFaceCheckOk = true;
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                                        }
                                        // Dismissing and finishing happen on both outcomes, but an
                                        // exception while reading the result is only logged and
                                        // skips them.
                                        dismissWaitingDialog();
                                        getActivity().finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onMyError(VolleyError error) {
                                    Log.e("onErrorResponse", error.toString());
                                    Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                                    dismissWaitingDialog();
                                    getActivity().finish();
                                }
                            });
                    LocationApplication.getRequestQueue().add(request);
                    LocationApplication.getRequestQueue().start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            }
        }

        /**
         * Posts the user id, the uploaded file URL and a realCheck value of 1; both callbacks only
         * log, so the outcome changes neither the UI nor ConstantCache.isFaceCheckOk.
         */
        private void savedAuthInfo(String path) {

            // A raw Map is used so String and Integer values can share it.
            Map params = new HashMap<>();
            params.put("uid", LocationApplication.uid);
            params.put("realCheckPic", path);
            params.put("realCheck", 1);

            VolleyRequestUtil.RequestPost(getActivity(), "https://203.0.113.10/app/rest/api" + Urls.REAL_FACE_UPLOAD, "", params, new VolleyListenerInterface(getActivity()) {
                @Override
                public void onMySuccess(JSONObject result) {
                    Log.d("onResponse", result.toString());
                }

                @Override
                public void onMyError(VolleyError error) {
                    Log.e("onErrorResponse", error.toString());
                }
            });
        }
    }
}
