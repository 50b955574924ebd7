/*
 * Hosts the app's main screen, which has two tabs backed by fragments declared in the layout:
 * booking (shown first) and rental. The radio group switches tabs by showing one fragment, hiding
 * the other and calling their onResume and onPause by hand. Creating the screen checks or requests
 * fine location permission and starts LocationService once it is granted. The header buttons open
 * the personal center and the message screen. A second back press within two seconds exits the
 * app.
 */
package com.galvovo.miemie.activity.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.message.FantasyActivity;
import com.galvovo.miemie.activity.person.PersonCenterActivity;
import com.galvovo.miemie.fragment.OrderCarFragment;
import com.galvovo.miemie.fragment.RentalCarFragment;
import com.galvovo.miemie.service.LocationService;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.StatusBarCompatUtils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    /**
     * Keys with a success and a failure constant for each of three lookups: location, nearby cars
     * and stores.
     */
    public enum handler_key
    {
        GETLOCATION_SUCCESS,

        GETLOCATION_FAILD,

        GETNEARCAR_SUCCESS,

        GETNEARCAR_FAILD,

        GETSTROE_SUCCESS,

        GETSTROE_FAILD;

    }


    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always counts as more than 2000 ms ago.
     */
    private long lastTime;

    protected LinearLayout lay_title;
    protected TextView header_left_btn;
    protected TextView header_right_btn;
    protected TextView header_title;
    protected RadioGroup lay_radio;
    protected RadioButton text_book;
    protected RadioButton text_rental;

    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;
    protected RentalCarFragment rentalCarFragment;
    public OrderCarFragment orderCarFragment;
    protected ArrayList<Fragment> fragments;

    /**
     * Request code for the location permission dialog, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_GMS = 0;
    private static final String permission = Manifest.permission.ACCESS_FINE_LOCATION;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompatUtils.compat(this, getResources().getColor(R.color.yellow));
        fragments=new ArrayList<Fragment>();
        initView();
    }

    /**
     * The permission check runs before any view lookups. setFragment must run last because
     * onCheckedChanged uses the fragmentManager and fragment fields it fills in.
     */
    private void initView() {
        //验证定位权限并启动定位服务
        startLocationService();
        lay_title = (LinearLayout) findViewById(R.id.lay_title);
        header_left_btn = (TextView) findViewById(R.id.header_left_btn);
        header_right_btn = (TextView) findViewById(R.id.header_right_btn);
        header_title = (TextView) findViewById(R.id.header_title);
        lay_radio = (RadioGroup) findViewById(R.id.lay_radio);
        text_book = (RadioButton) findViewById(R.id.text_book);
        text_rental = (RadioButton) findViewById(R.id.text_rental);

        lay_radio.setOnCheckedChangeListener(this);
        header_left_btn.setOnClickListener(this);
        header_right_btn.setOnClickListener(this);
        // The title bar and both radio buttons have no case in onClick, so their clicks do nothing
        // there; tab changes arrive through onCheckedChanged.
        lay_title.setOnClickListener(this);
        text_book.setOnClickListener(this);
        text_rental.setOnClickListener(this);

        AppManager.getAppManager().addActivity(this);
        setFragment();
    }

    private void setFragment() {
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        // Both fragments come from the inflated layout, and the casts expect these ids to hold
        // exactly these fragment classes.
        rentalCarFragment= (RentalCarFragment) fragmentManager.findFragmentById(R.id.fragment_rental);
        orderCarFragment= (OrderCarFragment) fragmentManager.findFragmentById(R.id.fragment_order);
        fragmentTransaction.hide(rentalCarFragment).show(orderCarFragment).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // hide and show only change visibility, so the code calls the fragments' onPause and
        // onResume directly. In both cases ConstantCache.isRentalFragmentShow is set before those
        // calls, so the fragment being resumed already sees the new value.
        switch (checkedId) {
            case R.id.text_book:
                fragmentManager.beginTransaction().show(orderCarFragment).hide(rentalCarFragment).commit();
                text_rental.setBackgroundColor(getResources().getColor(R.color.white));
                text_book.setBackgroundColor(getResources().getColor(R.color.white));
                ConstantCache.isRentalFragmentShow=false;
                rentalCarFragment.onPause();
                orderCarFragment.onResume();
                text_rental.setTextColor(getResources().getColor(R.color.text_gray));
                text_book.setTextColor(getResources().getColor(R.color.color_main_blue));
                break;
            case R.id.text_rental:
                fragmentManager.beginTransaction().show(rentalCarFragment).hide(orderCarFragment).commit();
                text_book.setBackgroundColor(getResources().getColor(R.color.white));
                text_rental.setBackgroundColor(getResources().getColor(R.color.white));
                ConstantCache.isRentalFragmentShow=true;
                text_rental.setTextColor(getResources().getColor(R.color.color_main_blue));
                text_book.setTextColor(getResources().getColor(R.color.text_gray));
                orderCarFragment.onPause();
                rentalCarFragment.onResume();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A denial, or a result with other than exactly one entry, leaves the service unstarted.
        // On a grant, startLocationService checks again, now passes, and starts the service.
        if (requestCode == REQUEST_GMS && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                }
    }

    /**
     * Returns true below Android M, where permissions are granted at install. From M onward it
     * checks with the platform call if targetSdkVersion is at least M, and otherwise with the
     * support library's PermissionChecker. If the permission is missing, it shows the request
     * dialog and returns false, and the service then starts later from onRequestPermissionsResult.
     */
    private boolean mayRequestLocation() {
        boolean result = true;
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(targetSdkVersion >= Build.VERSION_CODES.M){
                result = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }else{
                result = (PermissionChecker.checkSelfPermission(this,permission)== PackageManager.PERMISSION_GRANTED);
            }

            if (!result) {
                requestPermissions(new String[]{permission}, REQUEST_GMS);
            }
        }
        return result;
    }

    ///***************************************************** 权限申请结束 ********************************************************************///
    private void startLocationService() {
        //判断定位权限是否已获取
            if (mayRequestLocation()) {
                try {
                    // Any exception from starting the service is printed and swallowed, so the
                    // screen keeps working without location updates.
                    startService(new Intent(this,LocationService.class));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, it clears the AppManager instance and
        // adds itself again, on top of the add already done in initView.
        AppManager.getAppManager().clear();
        AppManager.getAppManager().addActivity(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.header_left_btn:// 个人中心
                intent.setClass(MainActivity.this, PersonCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.header_right_btn:// 幻想
                intent.setClass(MainActivity.this, FantasyActivity.class);
                startActivity(intent);
                break;

        }
    }

    //监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
                // ms (a gap of 1500) exits. A press at 12500 ms instead (a gap of 2500) shows the
                // toast again and stores 12500.
                if ((System.currentTimeMillis() - lastTime) > 2000) {
                    Toast.makeText(MainActivity.this, this.getString(R.string.toast_finish), Toast.LENGTH_SHORT).show();
                    lastTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
                // Returning true consumes the back key, so the default handling never finishes the
                // activity on the first press. Other keys go to super.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
