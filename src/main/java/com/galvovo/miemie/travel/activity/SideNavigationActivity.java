/*
 * Shows a full-screen side menu anchored to the right edge, with every row routed through one
 * click handler. The trips row opens TravelListActivity, the logout row posts a logout request,
 * and a tap on the body area closes the menu with a slide animation. The activity registers itself
 * with AppManager. A successful logout can then clear the stored user info, open LoginActivity and
 * finish every registered activity at once.
 */
package com.galvovo.miemie.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 侧边栏
 * 
 */
public class SideNavigationActivity extends BaseActivity implements OnClickListener {

	private LinearLayout llPerson, llTravel, llWallet, llVersion, llAbout,
			llService;
	private LinearLayout btnLogout;
	private View body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent status flag is added before setContentView so the menu can draw beneath
		// a translucent status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.travel_activity_side_navigation);
		hideTitleBar();
		AppManager.getAppManager().addActivity(this);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取窗口当前的参数值

		// Multiplying by 1.0 and casting back leaves the screen size unchanged, so a
		// 1080-pixel-wide display gives width 1080 and the window covers the whole screen. RIGHT
		// gravity then pins it to the right edge.
		p.height = (int) (d.getHeight() * 1.0); // 高度设置为屏幕
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT);

		llPerson = (LinearLayout) findViewById(R.id.ll_personal);
		llTravel = (LinearLayout) findViewById(R.id.ll_travel);
		llWallet = (LinearLayout) findViewById(R.id.ll_wallet);
		llVersion = (LinearLayout) findViewById(R.id.ll_version);
		llAbout = (LinearLayout) findViewById(R.id.ll_about);
		llService = (LinearLayout) findViewById(R.id.ll_service);
		btnLogout = (LinearLayout) findViewById(R.id.llBtn_logout);
		body = findViewById(R.id.body);

		llPerson.setOnClickListener(this);
		llTravel.setOnClickListener(this);
		llWallet.setOnClickListener(this);
		llVersion.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llService.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		body.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ll_personal) {}
		if(v.getId() == R.id.ll_travel) {
			Intent intent = new Intent(SideNavigationActivity.this,
					TravelListActivity.class);
			startActivity(intent);
		}
		if(v.getId() == R.id.ll_wallet) {}
		if(v.getId() == R.id.ll_version){}
		if(v.getId() == R.id.ll_about){}
		if(v.getId() == R.id.ll_service){}
		if(v.getId() == R.id.llBtn_logout) {
			logout();
		}
		if(v.getId() == R.id.body) {
			finish();
		}
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {

	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	// 登出
	private void logout(){
		String url = "http://203.0.113.10:8888/rest/api/travel/mobile/logout";
		VolleyRequestUtil.RequestPost(this, url, "", new HashMap<String, String>(),
				new VolleyListenerInterface(SideNavigationActivity.this) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
							int errorCode = result.getInt("errorCode");
							if(errorCode == 0) {
								Intent intent = new Intent(SideNavigationActivity.this, LoginActivity.class);
								LocationApplication.setUserInfo(null, null, null, null);
								startActivity(intent);
								AppManager.getAppManager().finishAllActivity();
							}
							ShowToast(result.getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}
}
