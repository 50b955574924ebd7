/*
 * Lets the user submit driver authentication: one picture for each of two image slots plus a typed
 * number. On creation it asks the server for the current auth status, which decides whether
 * earlier pictures and number are shown, whether the inputs stay clickable, and whether a
 * rejection reason appears. Tapping a slot sets isMain and opens a popup offering gallery or
 * camera. The picked image comes back through onActivityResult, is saved or shrunk, and is
 * uploaded. The returned file URL is kept in mainPath or subPath until submit posts both URLs with
 * the trimmed number. isMain is the shared state that routes each asynchronous result to the slot
 * that was tapped last.
 */
package com.galvovo.miemie.activity.person;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.Crop;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.FileCache;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.ImageLoader;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.ServerAddress;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DriverAuthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the camera capture started in getImageFromCamera; onActivityResult shrinks
     * and uploads the photo when this code returns.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1458;
    /**
     * Result code for a mode choice: onActivityResult opens the camera for mode 1 and the Crop
     * picker for any other mode.
     */
    private static final int REQUEST_CODE_SELECT_MODE = 1456;
    private ImageView iv_driver_main;
    private ImageView iv_driver_sub;
    /**
     * Server file URLs returned by fileUpload, not local paths; saveAuthInfo sends them unchanged,
     * so a slot never uploaded is sent as an empty string.
     */
    private String mainPath, subPath;
    private Button btn_submit_auth;
    private EditText et_driver_no;
    /**
     * True after the first image view was tapped; it picks the file name in saveImg and
     * getImageFromCamera and the field and view filled by setIvAvatar when the upload returns.
     */
    private boolean isMain;
    /**
     * Null means the popup must be built; every dismiss through its own controls nulls it, but a
     * dismiss by outside touch leaves it set, so onClick reshows the same instance.
     */
    private PopupWindow popupWindow;
    private LinearLayout ll_reason;
    private LinearLayout ll_reason_sep;
    private TextView tv_reason;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_auth);

        AppManager.getAppManager().addActivity(this);

        setTitleBarColor(getResources().getColor(R.color.color_white));
        //设置导航按钮
        setNavBtn(R.mipmap.iv_back,"");
        //设置标题文字
        setTitle(getString(R.string.driver_auth_title));
        initView();
        // mTempDir must exist before saveImg or a camera capture writes into it; both only run
        // after the user picks an image, so creating it after initView is early enough.
        mTempDir = new File(new FileCache(this).getCacheFileDir(), "CarShare_img");//应用自己的缓存目录下存放照片
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the back button is handled; other title bar events are ignored.
        switch (component) {
            case LEFT:
                finish();
                break;
        }
    }

    private void initView(){
        iv_driver_main = (ImageView) findViewById(R.id.iv_driver_main);
        iv_driver_sub = (ImageView) findViewById(R.id.iv_driver_sub);
        btn_submit_auth = (Button) findViewById(R.id.btn_submit_auth);
        et_driver_no = (EditText)findViewById(R.id.et_driver_no);
        ll_reason = (LinearLayout)findViewById(R.id.ll_reason);
        ll_reason_sep = (LinearLayout)findViewById(R.id.ll_reason_sep);
        tv_reason = (TextView)findViewById(R.id.tv_reason);
        iv_driver_main.setOnClickListener(this);
        iv_driver_sub.setOnClickListener(this);
        btn_submit_auth.setOnClickListener(this);
        // Starting empty keeps submit from sending the previous values when no picture has been
        // uploaded yet.
        mainPath = "";
        subPath = "";
        // The status response is what sets the submit button's colour and clickable state.
        queryDriverAuthInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_driver_main:
                isMain = true;
                // The first tap builds the popup; later taps reuse it while it is non-null.
                if(popupWindow== null) {
                    popWindowTouxiang(this, v);
                }else{
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_driver_sub:
                isMain = false;
                if(popupWindow== null) {
                    popWindowTouxiang(this, v);
                }else{
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_submit_auth:
                saveAuthInfo();
                break;
            default:
        }
    }

    private File tempFile;

    /**
     * Inflates pop_edit_head into a focusable full-screen popup shown at the bottom of parent.
     * ll_diss and btn_cancel only close it. iv_select starts an image picker with request code
     * 153, and iv_take starts the camera. Each path that closes it also nulls popupWindow, so the
     * next tap rebuilds it.
     */
    public void popWindowTouxiang(final Activity activity, View parent) {
        Drawable d = getResources().getDrawable(R.color.bg_tans);
        // 利用layoutInflater获得View
        LayoutInflater systemService = (LayoutInflater) activity
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View menuView = getLayoutInflater().inflate(R.layout.pop_edit_head, null);// 解析布局文件
        popupWindow = new PopupWindow(menuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(d);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        // Restores full window opacity whenever the popup closes, including dismissal by outside
        // touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);// 0.0-1.0
            }
        });
        View dis = menuView.findViewById(R.id.ll_diss);
        Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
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

        ImageView ivSelPic = (ImageView) menuView.findViewById(R.id.iv_select);
        ivSelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 153 is handled by the gallery branch of onActivityResult.
                startActivityForResult(intent, 153);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        ImageView ivTakePhoto = (ImageView) menuView.findViewById(R.id.iv_take);

        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent_take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tempFile=initData();
                    intent_take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    // The capture actually launched is the one in getImageFromCamera, which writes
                    // to a fixed per-slot file in mTempDir.
                    getImageFromCamera();
                } catch (RuntimeException e) {
                    // Any failure while launching the camera shows a dialog whose button finishes
                    // the activity.
                    displayFrameworkBugMessageAndExit();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayFrameworkBugMessageAndExit();
                }
            }
        });

    }
    /**
     * Sets the alpha of the activity's whole window: 1f is fully opaque and 0f is fully
     * transparent.
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts uid and branches on data.userDriverAuth.auth. Status 0 (not verified) enables the
     * inputs. Statuses 1 (under review) and 3 (verified) show the stored pictures and number, gray
     * out submit and disable everything. Status 2 (rejected) shows the number and reason but not
     * the pictures and leaves the inputs enabled, so mainPath and subPath stay empty until new
     * uploads.
     */
    private void queryDriverAuthInfo(){
        String url = "https://203.0.113.1/app/rest/api" + Urls.GET_AUTHINFO;
        Map<String,String> params = new HashMap<String,String>();
        params.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(DriverAuthActivity.this,url,"",params, new VolleyListenerInterface(DriverAuthActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse",result.toString());
                try {
                    long userStatus = 0;
                    String driverNo = "";
                    // getLong throws if any level is missing; the outer catch then skips
                    // everything below, leaving the layout's default button state and an untouched
                    // number field.
                    userStatus = result.getJSONObject("data").getJSONObject("userDriverAuth").getLong("auth");
                    if(userStatus==0){//未认证
                        btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_green));
                        btn_submit_auth.setClickable(true);
                        setViewEnable();
                    }else if(userStatus==1){//审核中
                        // getString throws on a missing key, which also skips the number field
                        // update at the end.
                        String idPic1 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic1");
                        String idPic2 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic2");
                        driverNo = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverNo");
                        btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_gray));
                        btn_submit_auth.setClickable(false);
                        setViewDisable();
                        try{
                            //驾照照片
                            loadingInitImage(idPic1, iv_driver_main);
                            //行驶证照片
                            loadingInitImage(idPic2, iv_driver_sub);
                        }catch(Exception e){
                            Log.i("DriverAuth",e.getMessage());
                        }
                    }else if(userStatus==2){//审核未通过
                        String idPic1 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic1");
                        String idPic2 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic2");
                        driverNo = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverNo");
                        btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_green));
                        btn_submit_auth.setClickable(true);
                        try{
                            // JSONObject.get throws for an absent key instead of returning null,
                            // so without a reason the empty catch leaves the reason rows at their
                            // layout visibility.
                            if(result.getJSONObject("data").getJSONObject("userDriverAuth").get("notpassReason")!=null){
                                ll_reason.setVisibility(View.VISIBLE);
                                ll_reason_sep.setVisibility(View.VISIBLE);
                                tv_reason.setVisibility(View.VISIBLE);
                                String reason = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("notpassReason");
                                tv_reason.setText(reason);
                            }
                        }catch(Exception e){}

                        setViewEnable();
                    }else if(userStatus==3){//已经认证过
                        String idPic1 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic1");
                        String idPic2 = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverPic2");
                        driverNo = result.getJSONObject("data").getJSONObject("userDriverAuth").getString("driverNo");
                        btn_submit_auth.setBackground(getResources().getDrawable(R.drawable.corner_rectangle_gray));
                        btn_submit_auth.setClickable(false);
                        setViewDisable();
                        try{
                            //驾照照片
                            loadingInitImage(idPic1, iv_driver_main);
                            //行驶证照片
                            loadingInitImage(idPic2, iv_driver_sub);
                        }catch(Exception e){
                            Log.i("DriverAuth",e.getMessage());
                        }
                    }
                    // Runs for every status, including values outside 0 to 3, which leave driverNo
                    // empty and clear the field.
                    et_driver_no.setText(driverNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse",error.toString());
            }
        });
    }

    /**
     * Fetches picBase + url, after ServerAddress.rewrite, with a 6-second connect timeout and no
     * HTTP cache, and decodes it. It returns null on any exception or undecodable data. The
     * network I/O is synchronous, so Android rejects a call on the main thread.
     */
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        try {
            URL myurl = new URL(ServerAddress.rewrite("https://203.0.113.1/shareCarPic"+url));
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
    private File mTempDir;
    /**
     * Only builds a cache-dir File named by the current time in milliseconds, e.g.
     * 1700000000000.jpg; the file itself is not created.
     */
    private File initData() {
        FileCache cache = new FileCache(this);
        File tempFile = new File(cache.getCacheFileDir(),System.currentTimeMillis()+".jpg");
        return tempFile;
    }

    /**
     * Asks the camera to write to mTempDir/driver_main_<username>.jpg or
     * driver_sub_<username>.jpg. For username "abc" with isMain true, that is driver_main_abc.jpg.
     * Each slot therefore overwrites its previous capture.
     */
    protected void getImageFromCamera() {
        try {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "";
            if (isMain) {
                fileName = "driver_main"+"_" + LocationApplication.username + ".jpg";
            } else {
                fileName = "driver_sub"+"_" + LocationApplication.username + ".jpg";
            }

            File cropFile = new File(mTempDir, fileName);

            Uri fileUri = Uri.fromFile(cropFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The result handler reads this field rather than the returned intent to find the
            // photo.
            mCurrentPhotoPath = fileUri.getPath();
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String mCurrentPhotoPath;
    /**
     * Shown when launching the camera fails; acknowledging the dialog finishes the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        // 提示隐患信息

        final AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setTitle(getString(R.string.title_camera_framework_bug)).setMsg(
                        getString(R.string.msg_camera_framework_bug)).setPositiveButton(getString(R.string.btn_know_text),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {
            // Only RESULT_OK is handled, so cancelled pickers change nothing. Every exception
            // below, including a null result intent, is caught and logged at the end.
            super.onActivityResult(requestCode, resultCode, result);
            Gson gson = new Gson();
            if (resultCode == Activity.RESULT_OK) {
                String path = "";
                // The gallery image is decoded as RGB_565 (2 bytes per pixel), rewritten by
                // saveImg to the slot's fixed file, shrunk if over the size limit, then uploaded.
                // If saveImg fails it returns "", getSmallerSizePath sees length 0 and returns "",
                // and the upload is skipped. A null decode makes compress throw, which the outer
                // catch absorbs.
                if (requestCode == 153) { //从相册选择
                    Uri uri = result.getData();
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    Bitmap frontImage = BitmapFactory.decodeStream(inputStream, null, opt);
                    inputStream.close();
                    String absolutePath = saveImg(frontImage);
                    path = getSmallerSizePath(absolutePath);
                    if(!"".equals(path)){
                        fileUpload(path);
                    }
                } else if (requestCode == Crop.REQUEST_PICK) {
                    String fileName = "";
                    if (isMain) {
                        fileName = "driver_main"+"_" + LocationApplication.username + ".jpg";
                    } else {
                        fileName = "driver_sub"+"_" + LocationApplication.username + ".jpg";
                    }

                    File cropFile = new File(mTempDir, fileName);

                    Uri cropUri = Uri.fromFile(cropFile);

                    new Crop(result.getData()).output(cropUri).start(this);
                } else if (requestCode == Crop.REQUEST_CROP) {
                    // Cropped output is uploaded without passing through getSmallerSizePath.
                    path = Crop.getOutput(result).getPath();
                    fileUpload(path);
                } else if(requestCode==REQUEST_CODE_CAPTURE_CAMERA){
                    // mCurrentPhotoPath was set by getImageFromCamera before the capture started.
                    path = getSmallerSizePath(mCurrentPhotoPath);
                    fileUpload(path);
                } else if (requestCode == REQUEST_CODE_SELECT_MODE) {
                    // The returned extras must hold "mode".
                    int mode = result.getExtras().getInt("mode");
                    if (mode == 1)
                        getImageFromCamera();
                    else
                        Crop.pickImage(DriverAuthActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file as multipart field "file" with no other parameters, but only if it exists
     * and is non-empty; otherwise nothing happens and no message is shown. On errorCode 0 with
     * data.fileUrl, setIvAvatar stores the URL for the slot; otherwise the server's message is
     * toasted.
     */
    private void fileUpload(final String path){
        try{
            File img = new File(path);
            Map<String, String> params = new HashMap<String,String>();
            if(img.exists() && img.length() > 0){
                MultipartRequestUpload request = new MultipartRequestUpload(
                        "https://203.0.113.1/app/zuul/rest/file"+ Urls.FILE_UPLOAD,"file",img,params ,new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {

                        Log.d("onResponse","http://203.0.113.1/shareCarPic:" + result.toString());
                        try{
                            if(result.getInt("errorCode")==0){
                                // get throws for an absent fileUrl rather than returning null; the
                                // catch below just logs it.
                                if (result.getJSONObject("data").get("fileUrl")!= null) {
                                    setIvAvatar(path,result.getJSONObject("data").get("fileUrl").toString());
                                }
                            }else{
                                ShowToast(result.getString("message"));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse",error.toString());
                        ShowToast("上传失败");
                    }
                });
                // The request runs on the application-wide Volley queue.
                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes the uploaded local file again as RGB_565 for the preview. The URL goes to mainPath
     * or subPath according to isMain when the response arrives, not when the upload started. If
     * opening the file throws, neither the field nor the view changes.
     */
    private void setIvAvatar(String src, String uploadPath) {
        Bitmap frontImage = null;
        try {
            File f1 = new File(src);
            Uri uri = Uri.fromFile(f1);
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            frontImage = BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            if (isMain) {
                mainPath = uploadPath;
                iv_driver_main.setImageBitmap(frontImage);
            } else {
                subPath = uploadPath;
                iv_driver_sub.setImageBitmap(frontImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交驾照认证信息
    private void saveAuthInfo(){
        String url = "https://203.0.113.1/app/rest/api"+ Urls.AUTH_DRIVER;
        Map<String, String> params = new HashMap<String,String>();
        params.put("uid", LocationApplication.uid);
        params.put("driverNoPic1", mainPath);
        params.put("driverNoPic2", subPath);
        params.put("driverNo", et_driver_no.getText().toString().trim());
        VolleyRequestUtil.RequestPost(DriverAuthActivity.this,url,"",params, new VolleyListenerInterface(DriverAuthActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse",result.toString());
                try{
                    if(result.getInt("errorCode")==0){
                        ShowToast("驾驶证信息提交成功");
                        finish();//提交成功后关闭
                    }else{
                        ShowToast("驾驶证认证信息提交失败，请重试");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    ShowToast("驾驶证认证信息提交失败，请重试");
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse",error.toString());
                ShowToast("驾驶证认证信息提交失败，请重试");
            }
        });
    }

    /**
     * 将Bitmap写入SD卡中的一个文件中,并返回写入文件的绝对路径
     *
     * @param mBitmap
     * @return
     */
    private String saveImg(Bitmap mBitmap) {
        String fileName = "";
        if (isMain) {
            fileName = "driver_main"+"_" + LocationApplication.username + ".jpg";
        } else {
            fileName = "driver_sub"+"_" + LocationApplication.username + ".jpg";
        }

        // The same per-slot name as getImageFromCamera and the crop output, so every source for a
        // slot overwrites one file.
        File f = new File(mTempDir, fileName);

        String fname = "";
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value 50; the .jpg name does not
            // change the PNG format.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();
            // Stays "" when creating or writing the file throws, which callers treat as no image.
            fname = f.getAbsolutePath().toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fname;
    }

    /**
     * Locks both picture slots and submit, for the under-review and verified statuses.
     */
    private void setViewDisable(){
        iv_driver_main.setClickable(false);
        iv_driver_sub.setClickable(false);
        btn_submit_auth.setClickable(false);
    }

    /**
     * Unlocks both picture slots and submit, for the not-verified and rejected statuses.
     */
    private void setViewEnable(){
        iv_driver_main.setClickable(true);
        iv_driver_sub.setClickable(true);
        btn_submit_auth.setClickable(true);
    }

    private void loadingInitImage(String src,ImageView view){
        try{
            // Null or empty server paths are skipped, so the slot keeps its layout image.
            if(src!=null && !"".equals(src)){
                ImageLoader loader = new ImageLoader(DriverAuthActivity.this);
                loader.displayImage("https://203.0.113.1/shareCarPic"+src, view);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the path unchanged unless the file exceeds 1.7 × 1024 × 1024 = 1782579.2 bytes; a
     * missing file has length 0 and passes through. A 2,000,000-byte photo is compressed into its
     * parent folder as <millis>.jpg, and that new path is returned.
     */
    public static String getSmallerSizePath(String mImagePath) {
        File picFile = new File(mImagePath);
        String mOriginPath = mImagePath;
        long sizes = picFile.length();
        //大于1.7M的文件进行压缩
        if (sizes > 1.7*1024*1024) {
            int index = mImagePath.lastIndexOf("/");
            String folder = picFile.getParent() + "/";
            File fileFolder = new File(folder);
            if (!fileFolder.exists())
                fileFolder.mkdirs();
            String fileName = System.currentTimeMillis()+"";
            mImagePath = folder + fileName+ ".jpg";


            File outImageFile = new File(mImagePath);
            // If compressImage reports failure, the original path is used. If a file with the
            // timestamp name already exists, compression is skipped and that existing file's path
            // is returned.
            if (!outImageFile.exists() && !FileUtils.compressImage(mOriginPath, outImageFile.getAbsolutePath())) {
                mImagePath = mOriginPath;
            }
        }
        return mImagePath;
    }
}
