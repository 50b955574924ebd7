/*
 * Collects a user's real name, ID number and photos of the front and back of an ID card, uploads
 * each photo, then submits the returned file URLs together with the typed details. On create it
 * asks the server for the user's existing auth record and, by its status code, either leaves the
 * inputs editable or locks them and shows the stored card images. Tapping a card image sets
 * isFront and opens a popup offering gallery or camera; the result comes back through
 * onActivityResult, which saves or shrinks the image and hands a local path to fileUpload. On
 * upload success setIvAvatar stores the returned URL in frontPath or backPath and, for the front
 * side, opens the face capture screen. Submitting passes only once ConstantCache.isFaceCheckOk is
 * true, a flag this screen resets to false on create.
 */
package com.galvovo.miemie.activity.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.Crop;
import com.galvovo.miemie.face.FaceActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.FileCache;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.IdcardValidator;
import com.galvovo.miemie.util.ImageLoader;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.AlertDialog;
import com.galvovo.miemie.view.MyDataPickerViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the single click listener for both card images, the submit button and the birthday
 * field, so onClick dispatches on the view id.
 */
public class IdCardAuthActivity extends BaseActivity implements OnClickListener {

    private ImageView iv_id_card_front, iv_id_card_back;
    private Button btn_submit_auth;
    private EditText et_name, et_id_card;
    private TextView tv_birthday, tv_reason;
    /**
     * frontPath and backPath hold the server URLs returned by a successful upload, not local file
     * paths; they start empty and are sent as idNoPic1 and idNoPic2 on submit.
     */
    private String frontPath;
    private String backPath;
    /**
     * Set when a card image is tapped and read again later in the asynchronous activity result,
     * upload callback and file naming, so every later step acts on the side that was tapped last.
     */
    private boolean isFront;
    /**
     * Cached popup; every dismiss path inside the popup sets this back to null, so the next tap
     * builds a fresh one, while a dismissal by touching outside leaves it set and it is shown
     * again as is.
     */
    private PopupWindow popupWindow;
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1458;
    private File tempFile;
    /**
     * Local path of the camera output file, recorded just before the camera is launched and read
     * when REQUEST_CODE_CAPTURE_CAMERA comes back.
     */
    private String mCurrentPhotoPath;// 拍照
    private static final int REQUEST_CODE_SELECT_MODE = 1456;

    /**
     * Rows for the rejection reason; they become visible only when the server reports status 2
     * with a notpassReason.
     */
    private LinearLayout ll_reason, ll_reason_sep;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_auth);
        AppManager.getAppManager().addActivity(this);
        setTitleBarColor(getResources().getColor(R.color.color_white));
        setNavBtn(R.mipmap.iv_back, "");
        setTitle(getString(R.string.id_card_auth_title));
        initView();
        // The temp directory must exist before any image is saved or captured, because saveImg,
        // getImageFromCamera and the crop branch all build their files inside it.
        mTempDir = new File(new FileCache(this).getCacheFileDir(), "CarShare_img");// 临时目录，在应用自己的缓存目录下
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
        //初始化检测为false
        ConstantCache.isFaceCheckOk = false;
        // Called after initView because the response callback writes straight into the views found
        // there.
        queryUserIdCardAuthInfo();
    }

    @Override
    protected void HandleTitleBarEvent(
            com.galvovo.miemie.activity.base.BaseActivity.TitleBar component,
            View v) {
        // Only the left navigation button has an action, closing the screen; other title bar
        // components are ignored.
        switch (component) {
            case LEFT:
                finish();
                break;

            default:
                break;
        }
    }

    private void initView() {

        iv_id_card_front = (ImageView) findViewById(R.id.iv_id_card_front);
        iv_id_card_back = (ImageView) findViewById(R.id.iv_id_card_back);
        btn_submit_auth = (Button) findViewById(R.id.btn_submit_auth);
        et_name = (EditText) findViewById(R.id.et_name);
        et_id_card = (EditText) findViewById(R.id.et_id_card);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        ll_reason = (LinearLayout) findViewById(R.id.ll_reason);
        ll_reason_sep = (LinearLayout) findViewById(R.id.ll_reason_sep);
        tv_reason = (TextView) findViewById(R.id.tv_reason);

        iv_id_card_front.setOnClickListener(this);
        iv_id_card_back.setOnClickListener(this);
        btn_submit_auth.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        // Empty strings here mean no side has been uploaded yet in this session.
        frontPath = "";
        backPath = "";
        ConstantCache.faceCheckImagePath = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_auth:
                // Checks run in a fixed order, each showing a toast and breaking on failure: empty
                // ID, empty name, length not 15 or 18, the per-length check in IdcardValidator,
                // then the face flag. For example a 16-character entry stops at the length check
                // and never reaches the validator, and savedAuthInfo runs only when all five pass.
                String idCard = et_id_card.getText().toString().trim();
                if (idCard.length() == 0) {
                    ShowToast("身份证号不能为空");
                    break;
                }
                String name = et_name.getText().toString().trim();
                if (name.length() == 0) {
                    ShowToast("姓名不能为空");
                    break;
                }
                if (idCard.length() != 15 && idCard.length() != 18) {
                    ShowToast("您输入的身份证号长度不正确");
                    break;
                }
                if (idCard.length() == 15 && !IdcardValidator.validate15IDCard(idCard)) {
                    ShowToast("您输入的身份证号不正确");
                    break;
                }
                if (idCard.length() == 18 && !IdcardValidator.validate18Idcard(idCard)) {
                    ShowToast("您输入的身份证号不正确");
                    break;
                }
                // This class sets the flag to false in onCreate and never sets it to true, so
                // submission depends on it being set elsewhere after the face capture screen.
                if (ConstantCache.isFaceCheckOk == false) {
                    ShowToast("身份证与采集的人像信息不符，请重新认证。");
                    break;
                }
                savedAuthInfo();
                break;
            case R.id.iv_id_card_front:
                // Only the front tap clears the face check image path, since the front photo is
                // the one later used for face checking.
                isFront = true;
                ConstantCache.faceCheckImagePath = "";
                // A null popup is built and shown by popWindowTouxiang; otherwise the existing one
                // is shown again at the bottom of the screen.
                if (popupWindow == null) {
                    popWindowTouxiang(IdCardAuthActivity.this, v);// 点击弹出框
                } else
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_id_card_back:
                isFront = false;
                if (popupWindow == null) {
                    popWindowTouxiang(IdCardAuthActivity.this, v);// 点击弹出框
                } else
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_birthday:
                // Birthday is chosen through a date picker dialog rather than typed.
                showDateBuilder();
                break;
            default:
                break;
        }
    }


    /**
     * 点击选择图片弹出框
     *
     * @param activity
     * @param parent
     */
    public void popWindowTouxiang(final Activity activity, View parent) {
        // The gray drawable becomes the popup background, which together with setOutsideTouchable
        // lets touches outside the content close the popup.
        Drawable d = getResources().getDrawable(R.color.bg_gray);
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = getLayoutInflater().inflate(R.layout.pop_edit_head, null);

        // The popup fills the screen and is focusable, so it takes input until it is dismissed.
        popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(d);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Whatever closes the popup, this listener puts the window alpha back to fully opaque.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        // Both the ll_diss area and the cancel button only dismiss the popup and drop the cached
        // reference.
        View dis = menuView.findViewById(R.id.ll_diss);
        Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
        dis.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        ImageView ivSelPic = (ImageView) menuView.findViewById(R.id.iv_select);
        ivSelPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens any image picker; the chosen image returns under request code 153 and is
                // handled in the first branch of onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 153);
                // The popup is closed after the picker is launched so the screen underneath is
                // visible when the picker returns.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }

        });

        ImageView ivTakePhoto = (ImageView) menuView.findViewById(R.id.iv_take);
        ivTakePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The capture itself is started by getImageFromCamera; if anything here
                    // throws, the camera error dialog is shown, and its button finishes the
                    // activity.
                    Intent intent_take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
                    tempFile = initData();
                    intent_take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    getImageFromCamera();
                } catch (RuntimeException e) {
                    displayFrameworkBugMessageAndExit();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayFrameworkBugMessageAndExit();
                }
            }
        });

    }

    /**
     * Sets the alpha of the given activity's window; 1f means fully opaque.
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 查询用户身份认证信息查询
     */
    private void queryUserIdCardAuthInfo() {
        // The request carries only the user id kept in LocationApplication.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(IdCardAuthActivity.this, "https://203.0.113.10/app/rest/api" + Urls.GET_AUTHINFO, "", params,
                new VolleyListenerInterface(IdCardAuthActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            // Every field is read from data.userAuth; a missing key throws, and
                            // the outer catch then skips all later updates, including the name, ID
                            // and birthday fields.
                            String idPic1 = result.getJSONObject("data").getJSONObject("userAuth").getString("idPic1");
                            String idPic2 = result.getJSONObject("data").getJSONObject("userAuth").getString("idPic2");
                            String name = result.getJSONObject("data").getJSONObject("userAuth").getString("realname");
                            String idCard = result.getJSONObject("data").getJSONObject("userAuth").getString("idCard");
                            String birthday = result.getJSONObject("data").getJSONObject("userAuth").getString("birthday");

                            // Status 0 and 2 leave the images and submit button usable; 1 and 3
                            // lock them and load the stored card images instead.
                            long userStatus = result.getJSONObject("data").getJSONObject("userAuth").getLong("auth");
                            /**
                             * 用户认证状态，0：未认证，1：审核中，2：未通过 ，3：已通过
                             */
                            if (userStatus == 0) {
                                btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_green));
                                btn_submit_auth.setTextColor(getResources().getColor(R.color.text_white));
                                btn_submit_auth.setClickable(true);
                                setViewEnable();
                            } else if (userStatus == 1) {
                                btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_gray));
                                btn_submit_auth.setTextColor(getResources().getColor(R.color.text_white));
                                btn_submit_auth.setClickable(false);
                                setViewDisable();
                                try {
                                    loadingInitImage(idPic1, iv_id_card_front);
                                    loadingInitImage(idPic2, iv_id_card_back);
                                } catch (Exception e) {
                                    Log.e("getURLImage", e.getMessage());
                                }
                            } else if (userStatus == 2) {
                                btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_green));
                                btn_submit_auth.setTextColor(getResources().getColor(R.color.text_white));
                                btn_submit_auth.setClickable(true);
                                try {
                                    // get throws when notpassReason is absent, and the empty catch
                                    // swallows that, so the reason rows simply stay hidden.
                                    if (result.getJSONObject("data").getJSONObject("userAuth").get("notpassReason") != null) {
                                        String reason = result.getJSONObject("data").getJSONObject("userAuth").getString("notpassReason");
                                        ll_reason.setVisibility(View.VISIBLE);
                                        ll_reason_sep.setVisibility(View.VISIBLE);
                                        tv_reason.setVisibility(View.VISIBLE);
                                        tv_reason.setText(reason);
                                    }
                                } catch (Exception e) {
                                }
                                // Re-enables the card images and submit button so a rejected user
                                // can upload and submit again.
                                setViewEnable();
                            } else if (userStatus == 3) {
                                btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_gray));
                                btn_submit_auth.setTextColor(getResources().getColor(R.color.text_white));
                                btn_submit_auth.setClickable(false);
                                setViewDisable();
                                try {
                                    loadingInitImage(idPic1, iv_id_card_front);
                                    loadingInitImage(idPic2, iv_id_card_back);
                                } catch (Exception e) {
                                    Log.e("getURLImage", e.getMessage());
                                }
                            }
                            // These fields are filled for any status once every value above was
                            // read without error.
                            et_name.setText(name);
                            et_id_card.setText(idCard);
                            tv_birthday.setText(birthday);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A failed query is only logged; the screen stays in its initial editable
                        // state.
                        Log.e("onErrorResponse", error.toString());
                    }
                });
    }

    private void showDateBuilder() {
        // Cancel has no action beyond closing the dialog, so the previous birthday text is kept.
        final MyDataPickerViewDialog dialog = new MyDataPickerViewDialog(this).builder();
        dialog.setTitle(getString(R.string.birthday));
        dialog.selectCancel(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.selectDone(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value is slash separated and is rebuilt with dashes, so 1990/05/12 is
                // shown as 1990-05-12; at least three parts are required or the index reads throw.
                String[] split = MyDataPickerViewDialog.TimeCount().split("/");
                String year = split[0];
                String month = split[1];
                String day = split[2];
                tv_birthday.setText(year + "-" + month + "-" + day);
            }
        });
        dialog.show();
    }

    /**
     * 生成拍照用的临时文件
     */
    private File initData() {
        // Names the file by the current time in milliseconds inside the app cache directory, so
        // each call gives a new name.
        FileCache cache = new FileCache(this);
        File tempFile = new File(cache.getCacheFileDir(), System.currentTimeMillis() + ".jpg");
        return tempFile;
    }

    /**
     * 启动摄像头获取相片
     */
    protected void getImageFromCamera() {
        // The output file name is fixed per side and username, so taking a new photo of the same
        // side overwrites the previous one in the temp directory.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName ;
            if (isFront) {
                fileName = "user_front_" + LocationApplication.username + ".jpg";
            } else {
                fileName = "user_back_" + LocationApplication.username + ".jpg";
            }
            File cropFile = new File(mTempDir, fileName);
            Uri fileUri = Uri.fromFile(cropFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Stored before launching because the camera result carries no path; the
            // REQUEST_CODE_CAPTURE_CAMERA branch reads this field instead.
            mCurrentPhotoPath = fileUri.getPath();

            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Confirming the dialog finishes the whole activity, not just the dialog.
     */
    private void displayFrameworkBugMessageAndExit() {
        new AlertDialog(this).builder().setTitle(
                getString(R.string.title_camera_framework_bug)).setMsg(
                getString(R.string.msg_camera_framework_bug)).setPositiveButton(
                getString(R.string.btn_know_text), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        // The whole handler is wrapped in one catch, so any failure, such as a missing data Uri or
        // extras, is only printed and no upload happens.
        try {

            super.onActivityResult(requestCode, resultCode, result);
            Gson gson = new Gson();
            // Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
            if (resultCode == RESULT_OK) {
                // Gallery result: the image is decoded as RGB_565 to halve memory per pixel,
                // written to the fixed per-side file, shrunk if large, and uploaded only if saving
                // produced a path.
                if (requestCode == 153) {
                    Uri uri = result.getData();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    //获取资源图片
                    Bitmap frontImage = BitmapFactory.decodeStream(inputStream, null, opt);
                    inputStream.close();
                    String absolutePath = saveImg(frontImage);
                    String path = getSmallerSizePath(absolutePath);

                    if (!"".equals(path)) {
                        fileUpload(path);
                    }

                } else if (requestCode == Crop.REQUEST_PICK) {
                    String fileName ;
                    if (isFront) {
                        fileName = "user_front_" + LocationApplication.username + ".jpg";
                    } else {
                        fileName = "user_back_" + LocationApplication.username + ".jpg";
                    }
                    File cropFile = new File(mTempDir, fileName);
                    Uri outputUri = Uri.fromFile(cropFile);
                    new Crop(result.getData()).output(outputUri).start(this);
                } else if (requestCode == Crop.REQUEST_CROP) {
                    String path = Crop.getOutput(result).getPath();
                    fileUpload(path);
                } else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                    // Camera result: the captured file is shrunk when above the size threshold
                    // before upload.
                    String path = getSmallerSizePath(mCurrentPhotoPath);
                    //上传文件接口地址
                    fileUpload(path);

                } else if (requestCode == REQUEST_CODE_SELECT_MODE) {
                    // A mode of 1 means take a photo; any other value opens the picker through
                    // Crop, whose result comes back under Crop.REQUEST_PICK.
                    String mode = result.getExtras().getInt("mode") == 1 ? "拍照" : "打开相册";
                    if ("拍照".equals(mode)) {
                        // 拍照
                        getImageFromCamera();
                    } else {
                        // 从相册中选取
                        Crop.pickImage(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads only when the file exists and is not empty; a missing or zero-length file is skipped
     * without any message.
     */
    private void fileUpload(final String path) {
        try {
            File img = new File(path);
            Map<String, String> params = new HashMap<String, String>();
            if (img.exists() && img.length() > 0) {

                // The front image path is stored for the face check before the upload starts, so
                // it is set even if the upload later fails.
                if (isFront) {
                    ConstantCache.faceCheckImagePath = path;
                }
                // The image goes in the multipart field named file with no extra parameters.
                MultipartRequestUpload request = new MultipartRequestUpload("https://203.0.113.10/app/zuul/rest/file" + Urls.FILE_UPLOAD, "file", img, params, new VolleyListenerInterface(IdCardAuthActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", "http://203.0.113.10/shareCarPic:" + result.toString());
                        try {
                            // errorCode 0 means success, and the returned fileUrl is passed on
                            // together with the local path; any other code shows the server's
                            // message.
                            if (result.getInt("errorCode") == 0) {
                                if (result.getJSONObject("data").get("fileUrl") != null) {
                                    setIvAvatar(path, result.getJSONObject("data").get("fileUrl").toString());
                                }
                            } else {
                                ShowToast(result.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                        ShowToast("上传失败");
                    }
                });
                // Adds the request to the shared application queue and starts that queue.
                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shown bitmap is decoded again from the local file, while only the server URL is kept for
     * submission.
     */
    private void setIvAvatar(String src, String uploadPath) {
        try {
            Uri uri = Uri.fromFile(new File(src));
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            Bitmap frontImage = BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            // A successful front upload immediately opens the face capture screen; the back side
            // is only displayed.
            if (isFront) {
                frontPath = uploadPath;
                iv_id_card_front.setImageBitmap(frontImage);
                //进入人脸采集界面
                Intent intent = new Intent(this, FaceActivity.class);
                startActivity(intent);
            } else {
                backPath = uploadPath;
                iv_id_card_back.setImageBitmap(frontImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存身份认证信息
     */
    private void savedAuthInfo() {
        // Sends the stored upload URLs plus the trimmed name and ID; the birthday shown on screen
        // is not part of the request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("idNoPic1", frontPath);
        params.put("idNoPic2", backPath);
        params.put("realname", et_name.getText().toString().trim());
        params.put("idNo", et_id_card.getText().toString().trim());


        VolleyRequestUtil.RequestPost(IdCardAuthActivity.this, "https://203.0.113.10/app/rest/api" + Urls.AUTH_USER, "", params,
                new VolleyListenerInterface(IdCardAuthActivity.this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            // Only errorCode 0 counts as success and closes the screen; every
                            // other code, parse error or network error shows the same failure
                            // toast.
                            if (result.getInt("errorCode") == 0) {
                                ShowToast("身份认证信息提交成功");
                                finish();
                            } else {
                                ShowToast("身份认证信息提交失败，请重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowToast("身份认证信息提交失败，请重试");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                        ShowToast("身份认证信息提交失败，请重试");
                    }
                });
    }

    /**
     * Temp image directory inside the app cache, created in onCreate.
     */
    private File mTempDir;

    /**
     * Writes the bitmap to the per-side file name and returns its absolute path, or an empty
     * string when opening or writing fails; the quality value 50 has no effect because PNG
     * compression ignores it.
     */
    private String saveImg(Bitmap mBitmap) {
        String fileName;
        if (isFront) {
            fileName = "user_front_" + LocationApplication.username + ".jpg";
        } else {
            fileName = "user_back_" + LocationApplication.username + ".jpg";
        }
        File file = new File(mTempDir, fileName);
        FileOutputStream out;
        String path = "";
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
            path = file.getAbsolutePath().toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Locks both card images and the submit button, used for statuses under review and passed.
     */
    private void setViewDisable() {
        iv_id_card_front.setClickable(false);
        iv_id_card_back.setClickable(false);
        btn_submit_auth.setClickable(false);
    }

    /**
     * Unlocks both card images and the submit button, used for statuses not submitted and
     * rejected.
     */
    private void setViewEnable() {
        iv_id_card_front.setClickable(true);
        iv_id_card_back.setClickable(true);
        btn_submit_auth.setClickable(true);
    }

    /**
     * Returns the input path unchanged for files up to 1.7 MiB, about 1,782,579 bytes; a missing
     * file has length 0 and also passes through unchanged. A 2,000,000-byte photo is compressed by
     * FileUtils into a new millisecond-named jpg in the same folder and that path is returned, or
     * the original path if compression fails.
     */
    public static String getSmallerSizePath(String mImagePath) {
        File picFile = new File(mImagePath);
        String mOriginPath = mImagePath;
        long sizes = picFile.length();
        if (sizes > 1.7 * 1024 * 1024) {
            int lastIndex = mImagePath.lastIndexOf("/");
            String folder = picFile.getParent() + "/";
            File fileFolder = new File(folder);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            String fileName = "" + System.currentTimeMillis();
            mImagePath = folder + fileName + ".jpg";
            File outImageFile = new File(mImagePath);
            if (!outImageFile.exists() && !FileUtils.compressImage(mOriginPath, outImageFile.getAbsolutePath())) {
                mImagePath = mOriginPath;
            }
        }
        return mImagePath;
    }

    /**
     * 加载身份证图片
     *
     */
    private void loadingInitImage(String src, ImageView view) {
        try {
            // Null or empty paths are skipped; otherwise the stored relative path is appended to
            // the image server base and loaded into the given view.
            if (src != null && !"".equals(src)) {
                ImageLoader loader = new ImageLoader(IdCardAuthActivity.this);
                loader.displayImage("https://203.0.113.10/shareCarPic" + src, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Names two image loading outcomes for the crop flow.
     */
    private enum handler_key {
        // 加载裁剪时的大图
                LOAD_FILE1_SUCCESS,
        // 加载经过裁剪的图片
                LOAD_FILE2_SUCCESS
    }
}
