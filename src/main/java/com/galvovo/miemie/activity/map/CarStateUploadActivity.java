/*
 * Lets the renter photograph a shared car from three sides before or after a trip, pick a
 * condition rating and submit the feedback. Each capture is written by the camera app to a file,
 * shrunk if large, uploaded at once, and the returned server URL is stored in the slot chosen by
 * the isLeft/isRight/isBack flags. Submitting sends the three URLs with the rating; only after the
 * server accepts it does processOrder continue. With status 1 that is a camera-permission check, a
 * QR scan and a car-control request; with status 2 it ends the order and opens payment.
 */
package com.galvovo.miemie.activity.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.activity.pay.PayForRecordActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.domain.TsharePay;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.FileCache;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen that collects three car photos and a condition rating for one order, then hands off to
 * driving or payment depending on status.
 */
public class CarStateUploadActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * 用车状态，1-用车前，2-用车后
     */
    private int status = 0;
    /**
     * Order the photos and feedback belong to, read from the launching intent; it is also part of
     * every photo file name.
     */
    private String orderId = "";
    /**
     * Only read from the intent when status is 2, which is the only case where orderEnd sends it.
     */
    private String carId = "";
    private TextView tv_comment;
    private ImageView iv_left45;
    private ImageView iv_right45;
    private ImageView iv_back_outside;
    private Button btn_submit;
    /**
     * Behave as a single-choice group: onClick checks the tapped box and clears the other two.
     */
    private CheckBox cb_car_good, cb_car_general, cb_car_bad;
    private Boolean isGood;
    private Boolean isGeneral;
    private Boolean isBad;
    /**
     * Exactly one of these three is set just before the camera is launched, and they are read
     * again when the upload response arrives to decide which slot gets the image.
     */
    private Boolean isLeft;
    private Boolean isRight;
    private Boolean isBack;
    /**
     * Server URLs of the uploaded photos; the empty string set in initView means "not uploaded
     * yet", and submit is refused while any of the three is empty.
     */
    private String leftPath;
    private String rightPath;
    private String backPath;
    private TextView tv_use_info;
    private File tempFile;

    private static final int REQUEST_CODE_CAPTURE_CAMERA = 0x05B2;
    private File mTempDir;
    /**
     * Path of the file the camera app was told to write, kept here because the capture result
     * intent does not carry it back.
     */
    private String mCurrentPhotoPath;
    private static final int REQ_CODE_PERMISSION = 0x1111;
    /**
     * Condition rating sent as "eva": 0 while none is chosen, 1 good, 2 general, 3 bad.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_state_upload);
        this.setTitleBarColor(getResources().getColor(R.color.color_white));
        this.setNavBtn(R.mipmap.iv_back, "");
        this.setTitle(getString(R.string.car_state_feedback));
        orderId = getIntent().getStringExtra("orderId");
        // Missing extra yields 0, which gives neither a before-use nor an after-use flow.
        status = getIntent().getIntExtra("status", 0);
        if (status == 2) {
            orderId = getIntent().getStringExtra("orderId");
            carId = getIntent().getStringExtra("carId");
        }
        initView();
        // 存放拍摄的车辆照片的目录
        mTempDir = new File(Environment.getExternalStorageDirectory(),
                "CarShare_img");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                // Left title-bar button closes the screen without submitting anything.
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * handler特殊数字枚举
     */
    private enum handler_key {
        UPLOAD_IMAGE_FINISH
    }

    /**
     * handler
     */
    Handler handler = new Handler() {
        // An unknown what indexes past values() and the resulting exception is caught and printed
        // below.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (handler_key.values()[msg.what]) {
                    case UPLOAD_IMAGE_FINISH:
                        try {
                            // Runs the post-feedback step; any exception it throws is silently
                            // dropped here.
                            processOrder();
                        } catch (Exception e) {
                        }

                        return;

                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initView() {
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        iv_left45 = (ImageView) findViewById(R.id.iv_left45);
        iv_right45 = (ImageView) findViewById(R.id.iv_right45);
        iv_back_outside = (ImageView) findViewById(R.id.iv_back_outside);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        cb_car_good = (CheckBox) findViewById(R.id.cb_car_good);
        cb_car_general = (CheckBox) findViewById(R.id.cb_car_general);
        cb_car_bad = (CheckBox) findViewById(R.id.cb_car_bad);
        tv_use_info = (TextView) findViewById(R.id.tv_use_info);

        iv_left45.setOnClickListener(this);
        iv_right45.setOnClickListener(this);
        iv_back_outside.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        cb_car_good.setOnClickListener(this);
        cb_car_general.setOnClickListener(this);
        cb_car_bad.setOnClickListener(this);

        isGood = false;
        isGeneral = false;
        isBad = false;

        isLeft = false;
        isRight = false;
        isBack = false;

        leftPath = "";
        rightPath = "";
        backPath = "";

        // Appends a red-colored number as HTML markup to the layout's existing text and renders it
        // with Html.fromHtml.
        tv_comment.setText(Html.fromHtml(tv_comment.getText().toString() +
                "<font color='#FF0000'>022-55500100</font>"));

        // Button label and hint follow the flow; any other status leaves the layout's own text.
        if (status == 1) {
            btn_submit.setText(getResources().getString(R.string
                    .start_use));
            tv_use_info.setText("用车前，请拍摄和上传车辆照片，以避免不必要的纠纷");
        } else if (status == 2) {
            btn_submit.setText(getResources().getString(R.string
                    .end_use));
            tv_use_info.setText("用车后，请拍摄和上传车辆照片，以避免不必要的纠纷");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // All three photos must be uploaded first; the rating is not checked, so state may
                // still be 0.
                if ("".equals(leftPath) || "".equals(rightPath) || "".equals
                        (backPath)) {
                    ShowToast("请上传完整的车况信息");
                } else {
                    uploadStateImage();
                }

                break;

            // Tapping a photo slot selects it as the target for the next capture and opens the
            // camera.
            case R.id.iv_left45:
                isLeft = true;
                isRight = false;
                isBack = false;
                getImageFromCamera();
                break;
            case R.id.iv_right45:
                isLeft = false;
                isRight = true;
                isBack = false;
                getImageFromCamera();
                break;
            case R.id.iv_back_outside:
                isLeft = false;
                isRight = false;
                isBack = true;
                getImageFromCamera();
                break;
            case R.id.cb_car_good:
                // The click has already toggled the box, so it is forced back to checked; tapping
                // a checked box never clears it.
                cb_car_good.setChecked(true);
                isGood = true;
                isGeneral = false;
                isBad = false;
                cb_car_general.setChecked(false);
                cb_car_bad.setChecked(false);
                cb_car_good.setTextColor(getResources().getColor(R.color.color_red));
                cb_car_general.setTextColor(getResources().getColor(R.color.text_gray));
                cb_car_bad.setTextColor(getResources().getColor(R.color.text_gray));
                state = 1;
                break;
            case R.id.cb_car_general:
                cb_car_general.setChecked(true);
                isGood = false;
                isBad = false;
                isGeneral = true;
                cb_car_good.setChecked(false);
                cb_car_bad.setChecked(false);
                cb_car_good.setTextColor(getResources().getColor(R.color.text_gray));
                cb_car_general.setTextColor(getResources().getColor(R.color.color_red));
                cb_car_bad.setTextColor(getResources().getColor(R.color.text_gray));
                state = 2;
                break;
            case R.id.cb_car_bad:
                cb_car_bad.setChecked(true);
                isBad = true;
                isGood = false;
                isGeneral = false;
                cb_car_good.setChecked(false);
                cb_car_general.setChecked(false);
                cb_car_good.setTextColor(getResources().getColor(R.color.text_gray));
                cb_car_general.setTextColor(getResources().getColor(R.color.text_gray));
                cb_car_bad.setTextColor(getResources().getColor(R.color.color_red));
                state = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Continues after the server accepted the feedback: before use, scanning needs the camera
     * permission, which is requested if missing and resumed in onRequestPermissionsResult; after
     * use, the order is ended.
     */
    private void processOrder() {
        if (status == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.CAMERA}, REQ_CODE_PERMISSION);
            } else {
                startCaptureActivityForResult();
            }
        } else if (status == 2) {
            orderEnd();
        }
    }

    /**
     * 从照相机获取
     */
    protected void getImageFromCamera() {
        try {
            Intent getImageByCamera = new Intent("android.media.action" +
                    ".IMAGE_CAPTURE");
            String fileName = "";
            if (isLeft) {
                fileName = "car_left_" + orderId + status + ".jpg";
            } else if (isRight) {
                fileName = "car_right_" + orderId + status + ".jpg";
            } else if (isBack) {
                fileName = "car_back_" + orderId + status + ".jpg";
            }
            File cropFile = new File(mTempDir, fileName);
            Uri outBackUri = Uri.fromFile(cropFile);
            // EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
            // returning a thumbnail.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, outBackUri);
            mCurrentPhotoPath = outBackUri.getPath();
            startActivityForResult(getImageByCamera,
                    REQUEST_CODE_CAPTURE_CAMERA);
        } catch (RuntimeException e) {
            // Any failure to start the camera, including no app handling the action, ends in the
            // dialog that closes the screen.
            displayFrameworkBugMessageAndExit();
        } catch (Exception e) {
            e.printStackTrace();
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * 显示错误状态
     */
    private void displayFrameworkBugMessageAndExit() {
        // The dialog's only button finishes this activity.
        new AlertDialog(CarStateUploadActivity.this).builder().setTitle
                (getString(R.string.title_camera_framework_bug)).setMsg
                (getString(R.string.msg_camera_framework_bug)).setPositiveButton
                (getString(R.string.btn_know_text), new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CarStateUploadActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Builds, without creating it, a cache file named by the current time in milliseconds.
     */
    private File initData() {
        FileCache cache = new FileCache(this);
        File tempFile = new File(cache.getCacheFileDir(), System
                .currentTimeMillis() + ".jpg");
        return tempFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            result) {
        try {
            // Handles two kinds of results: a finished camera capture, which is shrunk and
            // uploaded, and a QR scan started by IntentIntegrator.
            super.onActivityResult(requestCode, resultCode, result);
            Gson gson = new Gson();
            if (resultCode == RESULT_OK && requestCode ==
                    REQUEST_CODE_CAPTURE_CAMERA) {
                // Large photos are replaced by a compressed copy before upload; smaller ones are
                // uploaded as they are.
                String path = getSmallerSizePath(mCurrentPhotoPath);
                //上传图片
                fileUpload(path);
            }

            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult data = IntentIntegrator.parseActivityResult
                        (requestCode, resultCode, result);
                // A null result intent means no scan data came back, and the result is passed to
                // the base class.
                if (result != null) {
                    // Contents are null when the scan ended without a code; otherwise the raw code
                    // is shown and sent to the server.
                    if (data.getContents() != null) {
                        Toast.makeText(this, data.getContents(), Toast
                                .LENGTH_SHORT).show();
                        getCarControl(data.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片上传
     *
     * @param path
     */
    private void fileUpload(final String path) {
        // Sends the image as the multipart part "file" with no other fields; a missing or empty
        // file sends nothing and shows no message.
        try {
            final File img = new File(path);
            Map params = new HashMap<>();
            if (img.exists() && img.length() > 0) {
                MultipartRequestUpload request = new MultipartRequestUpload
                        ("http://203.0.113.10/app/zuul/rest/file"
                                + Urls.FILE_UPLOAD, "file", img, params, new
                                VolleyListenerInterface(this) {
                                    @Override
                                    public void onMySuccess(JSONObject result) {
                                        Log.d("onResponse",
                                                "http://203.0.113.10/shareCarPic:" +
                                                result.toString());
                                        try {
                                            // errorCode 0 means success; the returned data.fileUrl
                                            // becomes the slot's value, any other code shows the
                                            // server's message.
                                            if (result.getInt
                                                    ("errorCode") ==
                                                    0) {
                                                if (result.getJSONObject
                                                        ("data").get
                                                        ("fileUrl") !=
                                                        null) {
                                                    // The slot is chosen by the flags as they stand when
                                                    // the response arrives, not when the photo was
                                                    // taken.
                                                    setCarImage(path,
                                                            result.getJSONObject
                                                                    ("data").get
                                                                    ("fileUrl")
                                                                    .toString
                                                                            ());
                                                }

                                            } else {
                                                ShowToast(result.getString
                                                        ("message"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        Log.e("onErrorResponse", error.toString
                                                ());
                                        ShowToast("上传失败");
                                    }
                                });
                // Queued on the application-wide request queue; the callbacks above run when it
                // completes.
                LocationApplication.getRequestQueue().add(request);
                LocationApplication.getRequestQueue().start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the local file at full resolution with 2 bytes per pixel (RGB_565), e.g. a 4000x3000
     * photo needs 24,000,000 bytes, and shows it in the selected slot together with storing the
     * server URL.
     */
    private void setCarImage(String src, String uploadPath) {

        try {
            Uri uri = Uri.fromFile(new File(src));
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            Bitmap carImage = BitmapFactory.decodeStream(inputStream, null,
                    opt);
            inputStream.close();

            if (isLeft) {
                leftPath = uploadPath;
                iv_left45.setImageBitmap(carImage);
            } else if (isRight) {
                rightPath = uploadPath;
                iv_right45.setImageBitmap(carImage);
            } else if (isBack) {
                backPath = uploadPath;
                iv_back_outside.setImageBitmap(carImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取扫码结果
     */
    private void startCaptureActivityForResult() {
        // Scanner uses a fixed orientation, camera id 0, no beep and ScanActivity as its screen;
        // the result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setOrientationLocked(true);
        scanIntegrator.setPrompt("请扫描车身二维码");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setCaptureActivity(ScanActivity.class);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // On denial only a toast is shown; the scan can be reached again only by submitting the
        // feedback once more, since processOrder runs only after a successful submit.
        switch (requestCode) {
            case REQ_CODE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    startCaptureActivityForResult();
                } else {
                    Toast.makeText(this,
                            "You must agree the camera permission request " +
                                    "before you use the code scan function",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * 扫描结果
     *
     * @param qrCode
     */
    private void getCarControl(String qrCode) {

        // Sends the scanned code with the user and order ids; on errorCode 0 this screen is
        // registered with AppManager and the charging screen is opened for the same order, while
        // any other code shows nothing.
        Map params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("orderId", orderId);
        params.put("qrCode", qrCode);

        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls
                .GET_CARCONTROL, "", params, new VolleyListenerInterface
                (this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("orderId", orderId);
                        intent.setClass(CarStateUploadActivity.this,
                                DriverChargingActivity.class);
                        AppManager.getAppManager().addActivity
                                (CarStateUploadActivity.this);
                        CarStateUploadActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
            }
        });
    }

    /**
     * 订单结束
     */
    private void orderEnd() {
        // Ends the order for this car; on success the payment record in data.tsharePay is parsed
        // with the date format "yyyy-MM-dd HH:mm:ss" and its id opens the payment screen.
        Map params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("carId", carId);
        params.put("orderId", orderId);

        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls
                .Order_END, "", params, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        Gson gson = new GsonBuilder().setDateFormat
                                ("yyyy-MM-dd HH:mm:ss").create();
                        // A missing tsharePay key throws and is printed by the catch; a JSON null
                        // becomes the string "null", which Gson parses to null, so no screen is
                        // opened.
                        TsharePay tsharePay = gson.fromJson(result
                                .getJSONObject("data")
                                .get("tsharePay").toString(),
                                TsharePay.class);
                        if (tsharePay != null) {
                            Intent intent = new Intent();
                            intent.putExtra("payId", tsharePay.getId
                                    ());
                            intent.setClass(CarStateUploadActivity.this,
                                    PayForRecordActivity.class);
                            AppManager.getAppManager().addActivity
                                    (CarStateUploadActivity.this);
                            CarStateUploadActivity.this.startActivity(intent);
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
            }
        });
    }

    /**
     * 上传照片
     */
    private void uploadStateImage() {
        // Sends the three uploaded URLs as pic1..pic3, the flow as "type" and the rating as "eva".
        Map params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("pic1", leftPath);
        params.put("pic2", rightPath);
        params.put("pic3", backPath);
        params.put("orderId", orderId);
        params.put("type", status);
        params.put("eva", state);

        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls
                .FEEDBACK_CAR_STATE, "", params, new VolleyListenerInterface
                (this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        // Success is reported through the handler, so processOrder runs later from
                        // the message queue rather than inside this callback.
                        handler.sendEmptyMessage(handler_key
                                .UPLOAD_IMAGE_FINISH.ordinal());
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
                ShowToast("车况信息上传失败，请重试");
            }
        });
    }

    /**
     * Writes the bitmap under the same name scheme as getImageFromCamera, overwriting that
     * capture; PNG ignores the quality argument, and the path is "" if writing fails.
     */
    private String saveImg(Bitmap mBitmap) {
        String fileName = "";
        if (isLeft) {
            fileName = "car_left_" + orderId + status + ".jpg";
        } else if (isRight) {
            fileName = "car_right_" + orderId + status + ".jpg";
        } else if (isBack) {
            fileName = "car_back_" + orderId + status + ".jpg";
        }
        File cropFile = new File(mTempDir, fileName);
        String path = "";
        try {
            if (!cropFile.exists()) {
                cropFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(cropFile);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
            Toast.makeText(this, cropFile.getAbsolutePath().toString(), Toast
                    .LENGTH_SHORT).show();
            path = cropFile.getAbsolutePath().toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;

    }

    /**
     * 如果图片大于1.7M则进行相应的压缩处理
     *
     * @param mImagePath
     * @return
     */
    public static String getSmallerSizePath(String mImagePath) {
        // Threshold is 1.7 * 1024 * 1024 = 1,782,579.2 bytes: a 2,000,000-byte photo is compressed
        // into a new time-named file in the shared folder, a 1,500,000-byte one is returned
        // unchanged, and a missing file has length 0 and is returned as given.
        File picFile = new File(mImagePath);
        String mOriginPath = mImagePath;
        long sizes = picFile.length();
        if (sizes > 1.7 * 1024 * 1024) {
            int index = mImagePath.lastIndexOf("/");
            String folder = Environment.getExternalStorageDirectory()
                    .getPath() + "/CarShare_img/";
            File fileFolder = new File(folder);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            String fileName = "" + System.currentTimeMillis();
            mImagePath = folder + fileName + ".jpg";

            File outImageFile = new File(mImagePath);
            // If compression reports failure, the original path is returned so the upload can
            // still proceed.
            if (!outImageFile.exists() && !FileUtils.compressImage(mOriginPath, outImageFile
                        .getAbsolutePath())) {
                mImagePath = mOriginPath;
            }
        }
        return mImagePath;
    }
}
