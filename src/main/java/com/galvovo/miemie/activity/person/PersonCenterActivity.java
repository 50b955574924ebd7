/*
 * Shows the personal-center screen: the user's nickname and avatar at the top, then a column of
 * rows that each lead to another screen or action. Every tappable view is wired to this activity's
 * single onClick, which switches on the view id. Most rows open an activity through one shared
 * Intent, the service row places a phone call, and the logout row clears the stored session before
 * returning to login. Nickname and avatar come from static fields on LocationApplication and are
 * re-read in onResume, so edits saved in PersonalInformationActivity show when the user comes
 * back.
 */
package com.galvovo.miemie.activity.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.activity.TravelListActivity;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ImageLoader;
import com.galvovo.miemie.view.AlertDialog;
import com.galvovo.miemie.view.CircleImageView;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

    protected TextView person_trip; //我的行程
    protected TextView person_rental_trip; //租车行程
    protected TextView person_package;//我的套餐
    protected TextView person_coupon;//我的优惠券
    protected TextView person_qualifications;//资质认证
    protected TextView person_invitation;//邀请好友
    protected TextView person_setting;//设置
    protected TextView person_logout;//退出登录

    protected CircleImageView img_person;//头像
    protected TextView text_person;//昵称
    protected TextView call_service; // 呼叫客服
    protected TextView person_illegal;//违章查询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        setTitle(getResources().getString(R.string.person_center));
        // The back icon set here is the title bar's LEFT component, which HandleTitleBarEvent
        // answers by finishing.
        setNavBtn(R.mipmap.iv_back, "");
        // initView must run after setContentView, since it looks its views up in
        // R.layout.activity_person.
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if(component.equals(TitleBar.LEFT)){
            finish();
        }
    }

    /**
     * Binds each row of the layout and registers this activity as its click listener; an id
     * missing from the layout would leave a null field and fail at the matching setOnClickListener
     * call.
     */
    private void initView(){
        text_person = (TextView) findViewById(R.id.text_person);
        person_trip = (TextView) findViewById(R.id.person_trip);
        person_rental_trip = (TextView) findViewById(R.id.person_rental_trip);
        person_package = (TextView) findViewById(R.id.person_package);
        person_coupon = (TextView) findViewById(R.id.person_coupon);
        person_qualifications = (TextView) findViewById(R.id.person_qualifications);
        person_invitation = (TextView) findViewById(R.id.person_invitation);
        person_setting = (TextView) findViewById(R.id.person_setting);
        person_logout = (TextView) findViewById(R.id.person_logout);
        img_person = (CircleImageView) findViewById(R.id.img_person);
        call_service = (TextView) findViewById(R.id.call_service);
        person_illegal = (TextView) findViewById(R.id.person_illegal);

        person_trip.setOnClickListener(this);
        person_rental_trip.setOnClickListener(this);
        person_package.setOnClickListener(this);
        person_coupon.setOnClickListener(this);
        person_qualifications.setOnClickListener(this);
        person_invitation.setOnClickListener(this);
        person_setting.setOnClickListener(this);
        person_logout.setOnClickListener(this);
        img_person.setOnClickListener(this);
        call_service.setOnClickListener(this);
        person_illegal.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up changes saved while another screen was
        // on top, for example the nickname PersonalInformationActivity writes to
        // LocationApplication.nickname before it finishes.
        text_person.setText(LocationApplication.nickname);
        setIvAvatar();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that only need a target class; the violation and
        // service cases build their own.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.img_person:
                //个人信息设置
                intent.setClass(this,PersonalInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.person_trip://我的行程

                intent.setClass(this, TravelListActivity.class);
                startActivity(intent);

                break;
            case R.id.person_rental_trip://租车行程
                intent.setClass(this, MineTripActivity.class);
                startActivity(intent);
                break;
            case R.id.person_package://我的套餐
                intent.setClass(this, MinePackageActivity.class);
                startActivity(intent);
                break;

            case R.id.person_coupon://我的优惠券
                intent.setClass(this, CouponActivity.class);
                startActivity(intent);
                break;
            case R.id.person_qualifications://资质认证
                intent.setClass(this, QualificationCertificationActivity.class);
                startActivity(intent);
                break;
            case R.id.person_illegal://违章查询
                Intent illegalIntent = new Intent(PersonCenterActivity.this,MineIllegalActivity.class);
                startActivity(illegalIntent);
                break;
            case R.id.person_invitation://邀请好友

                new AlertDialog(this).builder().setTitle(getString(R.string.dialog_msg)).setMsg("请关注咩咩出行微信号邀请好友")
                        .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();

                break;
            case R.id.call_service:

                Intent m_intent = new Intent();
                // ACTION_CALL places the call at once instead of opening the dialer, and Android
                // allows it only to apps holding the CALL_PHONE permission; the number comes from
                // the service_tel_no resource.
                m_intent.setAction("android.intent.action.CALL");
                m_intent.setData(Uri.parse("tel:" + this.getResources().getString(R.string.service_tel_no)));
                startActivity(m_intent);

                break;

            case R.id.person_setting://设置项
                intent.setClass(this,PersonSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.person_logout://退出登录
                // Logout clears the token, keeps only the username through setUserInfo with empty
                // uid, nickname and avatar, and nulls both stored tokens.
                LocationApplication.userToken = null;
                LocationApplication.setUserInfo(LocationApplication.username,"","","");
                LocationApplication.setTokens(null,null);
                // LoginActivity is started before AppManager finishes every activity it tracks;
                // this activity is added to that list first so it closes along with the rest.
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                AppManager.getAppManager().addActivity(PersonCenterActivity.this);
                AppManager.getAppManager().finishAllActivity();
                break;

            default:
                break;
        }
    }

    //用户头像设置
    private void setIvAvatar() {

        try {
            // The load is skipped when userHeader is null or the literal text "null"; otherwise
            // the stored value is a path appended to the image server's base address. Any
            // exception is printed and the view keeps its current image.
            if(LocationApplication.userHeader != null && !("null".equals(LocationApplication.userHeader))){
                ImageLoader loader = new ImageLoader(this);
                loader.displayImage("http://203.0.113.10/shareCarPic" + LocationApplication.userHeader, img_person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
