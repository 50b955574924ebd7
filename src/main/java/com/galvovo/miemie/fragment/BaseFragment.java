/*
 * Gives fragments shared dialog helpers: one reusable spinner dialog for long work, a plain
 * message dialog, a "no face detected" dialog that offers a re-shoot, and a "network unavailable"
 * dialog that links to wireless settings. Subclasses call these helpers from their own callbacks.
 * They override showCameraAction so that the re-shoot button starts their own capture flow.
 */
package com.galvovo.miemie.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.galvovo.miemie.util.FileUtils;

import java.io.File;

public class BaseFragment extends Fragment {
	
	/**
	 * Created on first use by showWaitingDialog and then reused, so each fragment has at most one
	 * spinner dialog.
	 */
	private ProgressDialog mWaitDialog;
	
	/**
	 * Repeated calls only change the message of the dialog already on screen. Any exception while
	 * building or showing it is swallowed, and the method returns with no dialog.
	 */
	protected void showWaitingDialog(String message)
	{
		try{
			if(mWaitDialog == null)
			{
				mWaitDialog = new ProgressDialog(getActivity());
				mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The spinner has no cancel option, so it stays up until dismissWaitingDialog is
				// called.
				mWaitDialog.setIndeterminate(false);
				mWaitDialog.setCancelable(false);
			}
			mWaitDialog.setMessage(message);
			if(!mWaitDialog.isShowing()){
				mWaitDialog.show();
			}
		}catch(Exception e){
			return ;
		}
	}
	
	protected void dismissWaitingDialog()
	{
		// Calling this when the dialog was never created or is already hidden does nothing.
		if(mWaitDialog != null && mWaitDialog.isShowing())
		{
			mWaitDialog.dismiss();
		}
	}
	
	/**
	 * Empty hook that the re-shoot button in showReCameraDialog calls. With no override, that
	 * button only closes the dialog.
	 */
	protected void showCameraAction(){
		
	}
	
	/**
	 * The target file is passed to FileUtils by its absolute path.
	 */
	protected void compressImage(String originImagePath, File file){
		FileUtils.compressImage(originImagePath, file.getAbsolutePath());
	}
	
	protected void showTextDialog(String title, String content, String confirm)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(content);
		builder.setTitle(title);
		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void showReCameraDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您拍摄的照片不清晰，或光线太暗\n换一张试试");
		builder.setTitle("检测不到人脸");
		// The cancel button also finishes the host activity, so the user leaves the screen instead
		// of choosing another photo.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		builder.setNegativeButton("重拍", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCameraAction();
			}
		});
		builder.create().show();
	}
	
	protected void showNetworkSettingDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("网络连接出现问题，请检查您的网络设定后再重试");
		builder.setTitle("网络不可用");
		builder.setPositiveButton("设定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens the system wireless settings screen on top of the current activity.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("好", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
