/*
 * Lets the user change their nickname and avatar and save both to the server. Tapping the photo
 * opens a bottom popup offering the gallery or the camera; either result comes back through
 * onActivityResult, is sent to a circular crop, and handleCrop decodes the cropped file, writes a
 * PNG copy and, if that works, uploads the crop output through fileUpload. A successful upload
 * stores the returned file URL with LocationApplication.setUserInfo and shows the local file.
 * saveUser then posts uid, headerUrl and the nickname, copies them into LocationApplication and
 * finishes. mTempDir, mCurrentPhotoPath, headerUrl and popupWindow carry state between these
 * callbacks.
 */
package com.galvovo.miemie.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.Crop;
import com.galvovo.miemie.util.FileCache;
import com.galvovo.miemie.util.ImageLoader;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.AlertDialog;
import com.galvovo.miemie.view.CircleImageView;
import com.galvovo.miemie.view.LineEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息设置
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    protected CircleImageView iv_photo;//头像
    protected LinearLayout ll_nickname;//昵称
    protected Button save_edit;
    /**
     * Built on the first photo tap; each button in the popup sets it back to null so the next tap
     * rebuilds it, but a dismissal by outside touch keeps it, so the next tap just reshows it.
     */
    private PopupWindow popupWindow;

    /**
     * Request code for a chooser whose result carries an int mode extra; onActivityResult treats
     * mode 1 as camera and any other value as gallery.
     */
    private static final int REQUEST_CODE_SELECT_MODE = 1456;
    /**
     * Request code for the capture started in getImageFromCamera.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1458;
    /**
     * Request code used when opening EditNickNameActivity.
     */
    private static final int REQUEST_NICKNAME = 1459;
    /**
     * Set from initData when the take-photo button is pressed.
     */
    private File tempFile;
    public static final int TAKE_PHOTO = 0;

    private LineEditText text_nickname;
    /**
     * The CarShare_img folder on external storage, which holds the camera capture, the crop output
     * and the PNG copy written by saveImg.
     */
    private File mTempDir;
    /**
     * Path the camera is told to write to; onActivityResult crops this file rather than reading
     * the capture result.
     */
    private String mCurrentPhotoPath;
    /**
     * Avatar path sent as userHeader by saveUser; it starts as LocationApplication.userHeader and
     * is re-read from there after an upload.
     */
    private String headerUrl;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        setTitle(getString(R.string.title_personal_information));
        setNavBtn(R.mipmap.iv_back, "");
        initView();

        // initView above does not use this folder, but each image step that follows writes inside
        // it.
        mTempDir = new File(Environment.getExternalStorageDirectory(), "CarShare_img");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }
    }

    private void initView() {
        ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
        save_edit = (Button) findViewById(R.id.save_edit);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        text_nickname = (LineEditText) findViewById(R.id.text_nickname);

        // The field starts with the stored nickname, so saving without edits resends the current
        // name.
        text_nickname.setText(LocationApplication.nickname);
        ll_nickname.setOnClickListener(this);
        save_edit.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        //用户头像显示
        setIvAvatar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo://头像修改
                if (null == popupWindow) {
                    popWindowTouxiang(this, v);
                } else {
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.save_edit:

                saveUser();//调用保存修改用户信息接口
                break;
            case R.id.ll_nickname:
                // The edited name returns through onActivityResult into text_nickname; nothing
                // reaches the server until save_edit is tapped.
                startActivityForResult(new Intent(this, EditNickNameActivity.class), REQUEST_NICKNAME);
                break;
            default:

                break;
        }
    }

    //保存修改用户信息
    private void saveUser() {
        // An empty nickname stops here with a toast and no request; any other text, spaces only
        // included, is posted.
        String nickName = text_nickname.getText().toString();
        if ("".equals(nickName)) {
            ShowToast("用户昵称不能为空");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", LocationApplication.uid);
            // headerUrl holds the value last read from LocationApplication.userHeader, so the
            // current avatar is sent whether or not it changed on this screen.
            params.put("userHeader", headerUrl);
            params.put("nikename", nickName);

            VolleyRequestUtil.RequestPost(PersonalInformationActivity.this, "http://203.0.113.10/app/rest/api" + Urls.EDIT_USERINFO, "", params, new VolleyListenerInterface(this) {

                @Override
                public void onMySuccess(JSONObject result) {
                    Log.d("onResponse", result.toString());
                    try {
                        PersonalInformationActivity.this.ShowToast(result.getString("message"));
                        LocationApplication.nickname = text_nickname.getText().toString();
                        LocationApplication.userHeader = headerUrl;
                        LocationApplication.setUserInfo(LocationApplication.username, LocationApplication.uid, LocationApplication.nickname, LocationApplication.userHeader);
                        PersonalInformationActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    // A failed request only logs; the screen stays open with the edited text.
                    Log.e("onErrorResponse", error.toString());

                }
            });

        }
    }

    // 修改头像
    public void popWindowTouxiang(final Activity activity, View parent) {
        // The popup fills the screen over a background drawn from the bg_tans colour; outside
        // touches dismiss it, and its dismiss listener sets the window alpha back to 1.
        Drawable d = getResources().getDrawable(R.color.bg_tans);
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View menuView = getLayoutInflater().inflate(R.layout.pop_edit_head, null);
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(d); // 展示报图的背景图层
        popupWindow.setOutsideTouchable(true); // 点击popupWindow以外的区域是否消失
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        // 黑色区域
        View dis = menuView.findViewById(R.id.ll_diss);
        Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
        // The dark area and the cancel button both dismiss the popup and drop the reference.
        dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        // 选择图片
        ImageView ivSelPic = (ImageView) menuView.findViewById(R.id.iv_select);
        ivSelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Crop.pickImage starts the gallery picker; its result arrives in onActivityResult
                // under Crop.REQUEST_PICK.
                Crop.pickImage(PersonalInformationActivity.this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // 拍照获取
        ImageView ivTakePhoto = (ImageView) menuView.findViewById(R.id.iv_take);
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {

                    Intent intent_take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tempFile = initData();
                    intent_take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    // getImageFromCamera starts the capture with its own file under mTempDir and
                    // records it in mCurrentPhotoPath, which is the file onActivityResult later
                    // crops.
                    getImageFromCamera();

                } catch (RuntimeException ex) {
                    displayFrameworkBugMessageAndExit();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayFrameworkBugMessageAndExit();
                }
            }
        });
    }


    /**
     * 设置页面的透明度
     *
     * @param bgAlpha 1表示不透明
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        // The alpha applies to the whole window of the given activity, from 0f fully transparent
        // to 1f.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private void displayFrameworkBugMessageAndExit() {
        new AlertDialog(this).builder().setTitle(getString(R.string.title_camera_framework_bug)).setMsg(
                getString(R.string.msg_camera_framework_bug)).setPositiveButton(getString(R.string.btn_know_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    /**
     * 修改头像 获取临时File
     */
    private File initData() {

        // Names the file after the current time in milliseconds, so calls a millisecond apart get
        // different names; the file itself is not created here.
        FileCache cache = new FileCache(this);
        File tempFile = new File(cache.getCacheFileDir(), System.currentTimeMillis() + ".jpg");

        return tempFile;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        try {
            // The whole handler sits in a try, so a null result Intent or one without the expected
            // extras is printed rather than crashing.
            super.onActivityResult(requestCode, resultCode, result);
            System.out.println(" onActivityResult result.getData() " + (result == null ? "null" : result.getData()));
            Gson gson = new Gson();
            if (resultCode == RESULT_OK) {
                // 修改头像
                if (requestCode == Crop.REQUEST_PICK) {
                    beginCrop(result.getData());
                } // 截图后返回图片地址
                else if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                } // 拍照上传图片
                else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                    // This branch reads mCurrentPhotoPath instead of result, since a camera app
                    // given EXTRA_OUTPUT writes the image to that file and may return no data.
                    if (mCurrentPhotoPath != null) {
                        beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
                    }
                } else if (requestCode == REQUEST_CODE_SELECT_MODE) {
                    int mode = result.getExtras().getInt("mode");
                    if (mode == 1) {
                        getImageFromCamera();
                    } else {
                        Crop.pickImage(this);
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, result);
            }
            // A result code equal to REQUEST_NICKNAME carries the new name in the nickName extra.
            if (resultCode == REQUEST_NICKNAME) {
                text_nickname.setText(result.getExtras().getString("nickName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 拍照修改图片
     */
    protected void getImageFromCamera() {

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The name depends only on the username, for example header_u1.jpg, so each capture
            // replaces the previous one in mTempDir.
            String fileName = "header_" + LocationApplication.username + ".jpg";
            File cropFile = new File(mTempDir, fileName);
            Uri fileUri = Uri.fromFile(cropFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Stored before launching because the path is needed when the result comes back.
            mCurrentPhotoPath = fileUri.getPath();

            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        try {
            // The crop output is decoded as RGB_565, two bytes per pixel instead of four, so a
            // 400x400 crop takes 320,000 bytes rather than 640,000.
            if (resultCode == RESULT_OK) {

                System.out.println(" handleCrop: Crop.getOutput(result) " + Crop.getOutput(result));
                File file = new File(Crop.getOutput(result).getPath());
                Uri imageUri = Uri.fromFile(file);
                InputStream inputStream = getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                Bitmap mbitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                // saveImg writes a PNG copy and returns its path, or empty text if writing failed;
                // only a non-empty path lets the upload run, and the uploaded file is the crop
                // output, not the copy. If decoding yields null, saveImg throws, the catch below
                // prints it and nothing is uploaded.
                String path = saveImg(mbitmap);
                if (!"".equals(path)) {
                    fileUpload(Crop.getOutput(result).getPath());

                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // A Crop.RESULT_ERROR result carries an exception whose message is shown.
                ShowToast(Crop.getError(result).getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void beginCrop(Uri source) {

        try {
            // The timestamped .png name gives each crop a fresh output file; setCropType(true)
            // asks for a circular crop, and start returns its result under Crop.REQUEST_CROP.
            String fileName = "header_" + System.currentTimeMillis() + ".png";
            File cropFile = new File(mTempDir, fileName);
            Uri fileUri = Uri.fromFile(cropFile);
            boolean isCircleCrop = true;
            new Crop(source).output(fileUri).setCropType(isCircleCrop).start(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fileUpload(final String path) {

        try {
            File file = new File(path);
            Map<String, String> params = new HashMap<String, String>();

            // Missing or empty files are skipped without notice; otherwise the file is sent as the
            // multipart field file with no other parameters.
            if (file.exists() && file.length() > 0) {
                MultipartRequestUpload request = new MultipartRequestUpload("http://203.0.113.10/app/zuul/rest/file" + Urls.FILE_UPLOAD
                        , "file", file,
                        params, new VolleyListenerInterface(this) {

                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", "http://203.0.113.10/shareCarPic" + ":" + result.toString());
                        try {
                            // Only errorCode 0 with a non-null data.fileUrl updates the stored
                            // user info, keeping username, uid and nickname and replacing the
                            // avatar; any other code shows the server's message.
                            if (result.getInt("errorCode")==0) {
                                if (result.getJSONObject("data").get("fileUrl") != null) {
                                    LocationApplication.setUserInfo(LocationApplication.username, LocationApplication.uid, LocationApplication.nickname, result.getJSONObject("data").get("fileUrl").toString());
                                    // The new avatar is shown from the local file rather than
                                    // downloaded again.
                                    setIvAvatarSaved(path);

                                }
                            } else{
                                PersonalInformationActivity.this.ShowToast(result.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                        PersonalInformationActivity.this.ShowToast("上传失败");

                    }
                });
                // The request goes onto the app-wide queue, which is then started.
                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //服务器虚拟路径
    private void setIvAvatar() {

        try {
            // The stored avatar is a path appended to the image server's base address; headerUrl
            // copies it so saveUser resends it when no new avatar is uploaded.
            ImageLoader loader = new ImageLoader(this);
            loader.displayImage("http://203.0.113.10/shareCarPic" + LocationApplication.userHeader, iv_photo);
            headerUrl = LocationApplication.userHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setIvAvatarSaved(String virtualDir) {
        try {
            // Decodes the local file with the same RGB_565 options as handleCrop, then takes
            // headerUrl from LocationApplication.userHeader for the next saveUser.
            Uri file = Uri.fromFile(new File(virtualDir));
            InputStream inputStream = getContentResolver().openInputStream(file);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            Bitmap mbitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            iv_photo.setImageBitmap(mbitmap);
            headerUrl = LocationApplication.userHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 功能：保存bitmap
     */
    private String saveImg(Bitmap mBitmap) {
        // Returns the absolute path of the written PNG, or empty text when the file cannot be
        // created or written; the quality value 100 is ignored for PNG, which is lossless.
        FileOutputStream outputStream = null;
        String fileName = "header_" + System.currentTimeMillis() + ".jpg";
        File cropFile = new File(mTempDir, fileName);
        String path = "";
        try {

            if (!cropFile.exists()) {
                cropFile.createNewFile();
            }

            outputStream = new FileOutputStream(cropFile);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            outputStream.flush();
            outputStream.close();
            path = cropFile.getAbsolutePath().toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;

    }
}
