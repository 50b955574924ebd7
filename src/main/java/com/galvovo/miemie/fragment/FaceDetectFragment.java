/*
 * Runs face detection on a chosen photo and, if a face is found, uploads the photo and records it
 * as the user's verification picture. An AsyncTask shows a spinner, shrinks the image and calls
 * the detection SDK off the UI thread, then parses the reply on the UI thread. If at least one
 * face parses, the same shrunken file is sent as a multipart upload. The returned fileUrl is then
 * posted with the user id. Every failure path shows the same toast and finishes the activity.
 */
package com.galvovo.miemie.fragment;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.FaceInfo;
import com.galvovo.miemie.bean.MenuType;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.JsonParser;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.QcloudFrSDKUtils;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectFragment extends BaseGalleryFragment {

	@Override
	protected void initViews() {
		super.initViews();
		
		setFooterBar(MenuType.MENU_FACE_DETECT);
	}
	
	@Override
	protected void photoSelected(String photoPath, boolean isFromCamera)
	{
		// A new task is created for each selection, because an AsyncTask instance can be executed
		// only once.
		DetectFaceTask tasks = new DetectFaceTask(photoPath,isFromCamera);
		tasks.execute();
	}
	
	private class DetectFaceTask extends AsyncTask<Void, Void, Boolean>{
		
		/**
		 * Written by doInBackground and read by onPostExecute. It stays null when detection
		 * throws, which onPostExecute treats as "no face".
		 */
		private JSONObject mResponse;
		/**
		 * Starts as the chosen photo path. doInBackground replaces it with the path of the smaller
		 * copy, and that copy is the file fileUpload later sends.
		 */
		private String mImagePath = "";
		
		private boolean mIsCamera;
		
		public DetectFaceTask(String photoPath, boolean isCamera)
		{
			super();
			mImagePath = photoPath;
			
			mIsCamera = isCamera;
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			super.onPostExecute(aBoolean);
			
			if(mResponse == null){
				Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}
			try {
				// The detection reply uses the key "errorcode". The upload reply checked later
				// uses "errorCode".
				int errorcode = mResponse.getInt("errorcode");
				if(errorcode == 0){
					// These values are read and discarded. Their effect is that a missing key
					// throws JSONException and takes the failure path in the catch block.
					mResponse.getString("session_id");
					mResponse.getInt("image_height");
					mResponse.getInt("image_width");
					JSONArray array = mResponse.getJSONArray("face");
					List<FaceInfo> list = new ArrayList<FaceInfo>();
					for(int i=0; i < array.length();i++){
						JSONObject j = array.getJSONObject(i);
						FaceInfo faceInfo = JsonParser.parseFaceInfo(j);
						// Entries that JsonParser cannot turn into a FaceInfo are skipped. Only
						// the count of parsed faces decides whether the upload happens.
						if(faceInfo != null){
							list.add(JsonParser.parseFaceInfo(j));
						}
					}
					if(list.size()>0){
						// The spinner stays up through the upload, which dismisses it in its own
						// callbacks.
						fileUpload();
					}else{
						if(mIsCamera){
							Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}else{
							Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				}else{
					if(mIsCamera){
						Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				}

			} catch (JSONException e) {
				Toast.makeText(getActivity(), "检测不到人脸或者你选择的图片不清晰，请重选一张！", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			showWaitingDialog("照片分析中...");
		}
		
		@Override
		protected void onCancelled(Boolean aBoolean)
		{
			dismissWaitingDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			mImagePath = FileUtils.getSmallerSizePath(mImagePath);
			try {
				mResponse = QcloudFrSDKUtils.getInstance().getSDK().DetectFace(mImagePath);
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
			
			// The Boolean result is not used. onPostExecute decides success only from mResponse.
			return null;
		}

		/**
		 *认证图像上传
		 */
		private void fileUpload(){
			try {
				File file = new File(mImagePath);
				// No extra form fields go with the upload, only the image part named "file".
				Map params = new HashMap<>();

				// If the file is missing or empty, nothing is sent, and neither the spinner nor
				// the activity is touched.
				if (file.exists() && file.length() > 0) {
					String fileUrl = "https://203.0.113.10/app/zuul/rest/file" + Urls.FILE_UPLOAD;
					MultipartRequestUpload request = new MultipartRequestUpload(fileUrl, "file", file,params, new VolleyListenerInterface(getActivity()) {
						@Override
						public void onMySuccess(JSONObject result) {
							Log.d("onResponse", "http://203.0.113.10/shareCarPic:" + result.toString());
							try {
								// Success needs errorCode 0 and a data.fileUrl value. The activity
								// is finished whether or not the upload was accepted.
								if (result.getInt("errorCode") == 0){
									if (result.getJSONObject("data").get("fileUrl") != null){
										// The save request is only queued here. The activity
										// finishes right after, and the save result is only
										// logged.
										savedAuthInfo(result.getJSONObject("data").getString("fileUrl"));
										Toast.makeText(getActivity(), "人像信息采集成功！", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
								}
								getActivity().finish();
								dismissWaitingDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							Log.e("onErrorResponse", error.toString());
							Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
							getActivity().finish();
							dismissWaitingDialog();
						}
					});
					LocationApplication.getRequestQueue().add(request);
					// The request is added to the shared application queue before the queue is
					// started.
					LocationApplication.getRequestQueue().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "人像信息采集失败，请重试！", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				dismissWaitingDialog();
			}
		}

		/**
		 *认证图像保存
		 */
		private void savedAuthInfo(String fileUrl){
			// Sends the uploaded picture's URL for the current uid with realCheck set to 1. Both
			// callbacks only log, so a failed save gives the user no message.
			Map params = new HashMap<>();
			params.put("uid", LocationApplication.uid);
			params.put("realCheckPic", fileUrl);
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
