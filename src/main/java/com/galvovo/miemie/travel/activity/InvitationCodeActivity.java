/*
 * Shows an invite-friends screen: it posts a request for the invite code, and when the server
 * answers with errorCode 0 it fills the discount label and builds the web link to share. The two
 * icons hand that link to the share SDK for the WEIXIN or QQ target. Until the request has
 * succeeded the link field stays null and taps on either icon are ignored. One progress dialog
 * opens when a share starts and closes on result, error or cancel. onActivityResult and onDestroy
 * pass the activity's result and end of life on to UMShareAPI.
 */
package com.galvovo.miemie.travel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvAmount;
    private ImageView ivWeixin;
    private ImageView ivQQ;
    private ProgressDialog dialog;
    private SHARE_MEDIA share_media_weixin;
    private SHARE_MEDIA share_media_qq;
    /**
     * Null until setData runs after a successful response; onClick's guard depends on this, so
     * nothing can be shared before then.
     */
    private UMWeb web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_invitation);
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.returnjiantou, 0);
        setTitle(getString(R.string.invite_friends));
        // initData runs before the views are looked up, and setData writes to tvAmount, so this
        // relies on the response callback arriving after onCreate has returned.
        initData();
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
        ivQQ = (ImageView) findViewById(R.id.iv_qq);
        tvAmount = (TextView) findViewById(R.id.tv_discount_amount);
        ivWeixin.setOnClickListener(this);
        ivQQ.setOnClickListener(this);

    }

    private void initData(){
        // Created here so shareListener can show and close it across every share.
        dialog=new ProgressDialog(this);
        share_media_weixin= SHARE_MEDIA.WEIXIN;
        share_media_qq=SHARE_MEDIA.QQ;

        // Left empty, so the invite-code request carries no fields.
        Map<String, String> params = new HashMap<String, String>();
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/getInviteCode",
                "", params, new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // Any other errorCode, or a missing key that throws and is caught
                            // below, leaves web null and sharing stays off.
                            if (result.getInt("errorCode") == 0) {
                                setData(result.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }


    /**
     * Builds the share payload; once web is assigned, taps on either icon start a share.
     */
    private void setData(JSONObject object) throws Exception{
        tvAmount.setText("￥10元");
        UMImage image = new UMImage(this, R.mipmap.ic_launcher);//资源文件
        web = new UMWeb("http://www.baidu.com");

        web.setTitle("This is web title");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("my description");//描述
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // LEFT is the back arrow set with setNavBtn, and it closes the screen; other title-bar
        // parts do nothing.
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 分享内容在邀请码请求成功后才有
        if (web == null) {
            return;
        }
        // The two checks are separate ifs, and each matches the id of one icon, so a tap starts at
        // most one share.
        if (v.getId()==R.id.iv_weixin){
            new ShareAction(InvitationCodeActivity.this).withText("share").withMedia(web)
                    .setPlatform(share_media_weixin).setCallback(shareListener).share();
        }
        if (v.getId()==R.id.iv_qq){
            new ShareAction(InvitationCodeActivity.this).withText("share").withMedia(web)
                    .setPlatform(share_media_qq).setCallback(shareListener).share();

        }
    }
    /**
     * One listener serves both targets; onStart opens the dialog and each of the three ending
     * callbacks closes it.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

            SocializeUtils.safeShowDialog(dialog);

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(InvitationCodeActivity.this,"成功了",Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(dialog);

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(InvitationCodeActivity.this,"失败了",Toast.LENGTH_LONG).show();
        }
        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(InvitationCodeActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the external share screen to the share SDK, which then reports the
        // outcome to shareListener.
        UMShareAPI.get(InvitationCodeActivity.this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the share SDK holds for this activity.
        UMShareAPI.get(InvitationCodeActivity.this).release();
    }

}
