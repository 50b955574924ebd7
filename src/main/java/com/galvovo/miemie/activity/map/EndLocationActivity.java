/*
 * Lets the user pick a destination store on a Baidu map and returns it to the calling screen.
 * onCreate centres the map on ConstantCache.latLng, inflates the marker templates and starts the
 * location client. The first location fix recentres the map and, through the handler, fetches
 * nearby stores from the server. The reply is split into groups and stores and drawn as markers
 * chosen by zoom band. Each finished pan or zoom fetches again for the screen centre, and a point
 * returned from SearchActivity does the same. Tapping a city or group marker zooms in one band,
 * while a store marker opens EndAddressDialog, whose OK sets a result code from the "type" extra
 * and finishes.
 */
package com.galvovo.miemie.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.MarkerInfo;
import com.galvovo.miemie.bean.StoreGroup;
import com.galvovo.miemie.domain.TshareStore;
import com.galvovo.miemie.domain.TshareStoreGroup;
import com.galvovo.miemie.util.StatusBarCompatUtils;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.EndAddressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EndLocationActivity extends Activity implements BaiduMap.OnMarkerClickListener, View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Created in startDriver, then stopped after the first usable location fix and again in
     * onDestroy.
     */
    protected LocationClient locationClient;
    //mapview
    private MapView map_view;
    //map_baidu
    protected BaiduMap map_baiDu;
    //mapStatus
    protected MapStatus mapStatus;
    //view 标点小图标
    protected View marker_1, marker_2, marker_3;
    protected TextView marker_small_text, marker_big_text, marker_middle_text_1, marker_middle_text_2;

    protected ImageView img_back;
    protected TextView text_select;
    /**
     * Position from the latest location fix; the handler reads it after GETLOCATION_SUCCESS to
     * fetch nearby stores.
     */
    private LatLng locationLatlng;
    /**
     * Pixel at the middle of the display, set once in getPoint and projected to map coordinates by
     * getLatLng.
     */
    private Point centerPoint;
    /**
     * Raw server reply; after a successful fetch, groups and stores are rebuilt from it, so all
     * three lists describe the same response.
     */
    private List<StoreGroup> storeGroups;
    /**
     * One entry per store group in reply order, drawn at zoom band 2.
     */
    private List<TshareStoreGroup> groups;
    /**
     * Stores of every group concatenated, drawn at zoom band 3.
     */
    private List<TshareStore> stores;
    /**
     * Read from the intent and passed to the dialog's setBackMoney together with the tapped store.
     */
    private String startId;

    /**
     * From the "type" intent extra, 0 if absent. In the dialog's OK handler, 1 returns result 101,
     * 2 returns 102 with the marker position, and any other value leaves the screen open.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_location);
        StatusBarCompatUtils.compat(this, getResources().getColor(R.color.yellow));
        initView();
        getPoint();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener is not called after the map view is destroyed
        // below.
        locationClient.stop();
        map_view.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        map_view = (MapView) findViewById(R.id.end_map);
        img_back = (ImageView) findViewById(R.id.img_back);
        text_select = (TextView) findViewById(R.id.text_select);

        img_back.setOnClickListener(this);
        text_select.setOnClickListener(this);

        startId=getIntent().getStringExtra("startId");
        type=getIntent().getIntExtra("type",0);

        setMap();
    }

    private void setMap() {
        // The first removal shifts later children down one place, so this second call removes the
        // child originally at index 3.
        map_view.removeViewAt(1);
        map_view.removeViewAt(2);
        map_view.showScaleControl(false);
        map_view.showZoomControls(false);

        // Opens on the cached position at zoom 19, which getZoomLevel maps to band 3, the
        // single-store markers.
        mapStatus = new MapStatus.Builder().target(ConstantCache.latLng).zoom(19).build();
        map_baiDu = map_view.getMap();
        map_baiDu.getUiSettings().setRotateGesturesEnabled(false);
        map_baiDu.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        map_baiDu.setOnMarkerClickListener(this);
        map_baiDu.setOnMapStatusChangeListener(this);

        // Templates must be inflated before any marker is drawn, because getBitmap writes into
        // their text views.
        setMarkerBG();
        startDriver();
    }

    private void startDriver() {
        map_baiDu.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(bdLocationListener);
        LocationClientOption clientOption = new LocationClientOption();
        // Requests GPS fixes in bd09ll coordinates every 1000 ms with full address data, though
        // the listener stops the client after the first usable fix.
        clientOption.setOpenGps(true);
        clientOption.setCoorType("bd09ll");
        clientOption.setAddrType("all");
        clientOption.setScanSpan(1000);
        locationClient.setLocOption(clientOption);
        locationClient.start();
    }

    /**
     * Messages carry these constants' ordinals as what, so reordering the constants changes both
     * the codes sent and how handleMessage decodes them.
     */
    private enum handler_key {GETLOCATION_SUCCESS, GETLOCATION_FAILD, GETNEARCAR_SUCCESS, GETNEARCAR_FAILD}

    /**
     * Created without a Looper argument, so it is bound to the thread constructing the activity.
     * Results from the location and network callbacks are therefore handled on that thread, where
     * the map is updated.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A what outside the enum range throws ArrayIndexOutOfBoundsException, which the
                // outer catch logs.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETLOCATION_SUCCESS:
                        try {
                            if (locationLatlng != null)
                                getNearCars(locationLatlng);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case GETNEARCAR_SUCCESS:
                        // Draws the band that matches the map's zoom when the message is handled,
                        // not the zoom at request time.
                        addMarkerByZoom(getZoomLevel());
                        break;
                    case GETLOCATION_FAILD:
                        break;
                    case GETNEARCAR_FAILD:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void getNearCars(LatLng locationLatlng) {
        if (locationLatlng == null)
            return;
        // Lists are created on first use and cleared afterwards. A failed request or a reply with
        // a non-zero errorCode therefore leaves them empty without redrawing the markers.
        if (storeGroups == null)
            storeGroups = new ArrayList<>();
        else
            storeGroups.clear();
        if (groups == null)
            groups = new ArrayList<>();
        else
            groups.clear();
        if (stores == null)
            stores = new ArrayList<>();
        else
            stores.clear();
        Map<String, String> map = new HashMap();
        map.put("uid", LocationApplication.uid);
        map.put("longitude", locationLatlng.longitude + "" );
        map.put("latitude", locationLatlng.latitude + "");
        VolleyRequestUtil.RequestPost(this, "http://203.0.113.10/app/rest/api" + Urls.GET_MAININIT, "", map, new VolleyListenerInterface(this) {
            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    // Only errorCode 0 parses the reply and signals a redraw; other codes and
                    // parse exceptions stop here.
                    if (result.getInt("errorCode") == 0) {
                        storeGroups = new Gson().fromJson(result.getJSONObject("data").
                                get("tshareStoreInfoList").toString(), new TypeToken<List<StoreGroup>>() {
                        }.getType());
                        // Cleared again because several fetches can be in flight after quick pans.
                        // Each fetch clears up front, so without this a later reply would append
                        // to what an earlier reply added.
                        groups.clear();
                        stores.clear();
                        if (storeGroups != null && storeGroups.size() > 0) {
                            for (StoreGroup sg : storeGroups) {
                                groups.add(sg.getTshareStoreGroup());
                                if (sg.getTshareStores() != null && sg.getTshareStores().size() > 0)
                                    stores.addAll(sg.getTshareStores());
                            }
                        }
                        // The redraw runs from the handler rather than directly inside this
                        // callback.
                        handler.sendEmptyMessage(handler_key.GETNEARCAR_SUCCESS.ordinal());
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

    protected BDLocationListener bdLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && map_baiDu != null) {
                // Direction is fixed at 100 rather than taken from the fix.
                MyLocationData data = new MyLocationData.
                        Builder().accuracy(bdLocation.getRadius()).
                        direction(100).latitude(bdLocation.getLatitude()).
                        longitude(bdLocation.getLongitude()).
                        satellitesNum(bdLocation.getSatelliteNumber()).
                        build();
                map_baiDu.setMyLocationData(data);
                locationLatlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(locationLatlng);
                map_baiDu.animateMapStatus(mapStatusUpdate);
                handler.sendEmptyMessage(handler_key.GETLOCATION_SUCCESS.ordinal());
                // Stopping after the first usable fix recentres the map only once, so the 1000 ms
                // updates do not undo later panning by the user.
                locationClient.stop();
            }
        }
    };

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Refetches for the map point under the screen centre whenever a pan, zoom or animated
        // move finishes.
        getNearCars(getLatLng());
    }

    private void addMarkerByZoom(int zoomNum) {
        // All overlays are cleared first, so only the current band's markers remain; level 0,
        // returned while the map is null, leaves the map empty.
        map_baiDu.clear();
        switch (zoomNum) {
            // Band 1 shows a single marker at the cached position labelled with
            // ConstantCache.location_city; its MarkerInfo type 1 makes a tap zoom to 9.
            case 1:
                OverlayOptions overlayOptions_1 = new MarkerOptions().position(ConstantCache.latLng).
                        icon(getBitmap(zoomNum, ConstantCache.location_city)).zIndex(5);
                Marker marker_1 = (Marker) map_baiDu.addOverlay(overlayOptions_1);
                Bundle b_1 = new Bundle();
                b_1.putSerializable("info", new MarkerInfo(1, "sdfsdfsdfsdfsdfsd", ConstantCache.location_city, 0d));
                marker_1.setExtraInfo(b_1);
                break;
            case 2:
                for (TshareStoreGroup gp : groups) {
                    // Location index 1 is used as latitude and index 0 as longitude.
                    OverlayOptions overlayOptions_2 = new MarkerOptions().position(new LatLng(gp.getLocation().get(1),
                            gp.getLocation().get(0))).icon(getBitmap(zoomNum, gp.getStoreGroupName(), "")).zIndex(5);
                    Marker marker_2 = (Marker) map_baiDu.addOverlay(overlayOptions_2);
                    Bundle b_2 = new Bundle();
                    b_2.putSerializable("info", new MarkerInfo(2, gp.getId(), gp.getAddress(), 0d));
                    marker_2.setExtraInfo(b_2);
                }

                break;
            case 3:
                for (TshareStore info : stores) {
                    // A null seat count is shown as "0".
                    int seat = (info.getUsableSeat() != null) ? info.getUsableSeat() : 0;
                    OverlayOptions overlayOptions_3 = new MarkerOptions().position(new LatLng(info.getLocation().get(1),
                            info.getLocation().get(0))).icon(getBitmap(zoomNum, seat + "")).zIndex(5);
                    Marker marker_3 = (Marker) map_baiDu.addOverlay(overlayOptions_3);
                    Bundle b_3 = new Bundle();
                    // Type 3 with id, address, back money and store name is what the dialog and
                    // the caller's result receive.
                    MarkerInfo markerInfo = new MarkerInfo(3, info.getId(), info.getAddress(), info.getBackMoney());
                    markerInfo.setStoreName(info.getStoreName());
                    b_3.putSerializable("info", markerInfo);
                    marker_3.setExtraInfo(b_3);
                }
                break;
        }
    }

    private BitmapDescriptor getBitmap(int zoomNum, String... text) {
        // Each band reuses one inflated template: the text is set and the view is immediately
        // rendered to a bitmap, so later calls can overwrite the text. Band 1 uses the big
        // template, band 2 the middle one and band 3 the small one; any other level returns null.
        BitmapDescriptor b = null;
        switch (zoomNum) {
            case 1:
                marker_big_text.setText(text[0]);
                b = BitmapDescriptorFactory.fromView(marker_3);
                break;
            case 2:
                marker_middle_text_1.setText("" + text[0]);
                // The second middle line is hidden, so group markers show only the group name, and
                // the "" passed as text[1] is not read.
                marker_middle_text_2.setVisibility(View.GONE);
                b = BitmapDescriptorFactory.fromView(marker_2);
                break;
            case 3:
                marker_small_text.setText("" + text[0]);
                b = BitmapDescriptorFactory.fromView(marker_1);
                break;
        }
        return b;
    }

    /**
     * @return 1,city 2,group 3,store
     * 获得地图缩放的级数
     */
    public int getZoomLevel() {
        int zoom = 0;
        if (map_baiDu != null) {
            int zoomTmp = (int) map_baiDu.getMapStatus().zoom;
            Log.i("getZoomLevel", zoomTmp + "");
            // Truncates the float zoom and splits it into bands: 19 gives 3, 12.7 becomes 12 and
            // gives 2, 8.9 becomes 8 and gives 1.
            zoom = zoomTmp >= 14 ? 3 : zoomTmp >= 9 ? 2 : 1;
        }
        return zoom;
    }

    private void setMarkerBG() {
        // Inflated without a parent because these views are never attached; they are only rendered
        // into marker bitmaps.
        marker_1 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_small, null);
        marker_2 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_middle, null);
        marker_3 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_big, null);

        marker_small_text = (TextView) marker_1.findViewById(R.id.icon_text);
        marker_middle_text_1 = (TextView) marker_2.findViewById(R.id.icon_middle_1);
        marker_middle_text_2 = (TextView) marker_2.findViewById(R.id.icon_middle_2);
        marker_big_text = (TextView) marker_3.findViewById(R.id.icon_text_big);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final int type;
        MarkerInfo infoTmp = (MarkerInfo) marker.getExtraInfo().get("info");
        // A marker without MarkerInfo counts as type 0, and a tap on it does nothing.
        type = (infoTmp != null) ? infoTmp.getType() : 0;
        switch (type) {
            case 1:
                // Zoom 9 is in band 2, so when the animation finishes the refetch draws group
                // markers.
                mapStatus = new MapStatus.Builder().target(marker.getPosition()).zoom(9).build();
                map_baiDu.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                break;
            case 2:
                // Zoom 14 is the lower edge of band 3, so the refetch then draws individual
                // stores.
                mapStatus = new MapStatus.Builder().target(marker.getPosition()).zoom(14).build();
                map_baiDu.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                break;
            case 3:
                getStoreInfo(marker);
                break;
            case 0:
                break;
        }
        // Returning true consumes the tap for every marker type.
        return true;
    }

    private void getStoreInfo(final Marker info) {
        final MarkerInfo markerInfo = (MarkerInfo) info.getExtraInfo().get("info");
        // A missing MarkerInfo or address shows as an empty string, while setBackMoney receives
        // markerInfo as it is.
        new EndAddressDialog(this).setAddress((markerInfo != null && markerInfo.getAddress() != null) ? markerInfo.getAddress() : "").
                setBackMoney(markerInfo, startId).setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the activity's type field from the intent, not the local variable of
                // onMarkerClick.
                if (type==1) {
                    Intent intent = new Intent(EndLocationActivity.this, MainActivity.class);
                    intent.putExtra("endStroe", markerInfo);
                    // Result 101 carries only the store, while 102 below also carries the tapped
                    // marker's latitude and longitude.
                    setResult(101, intent);
                    finish();
                }else if (type==2) {
                    Intent intent = new Intent(EndLocationActivity.this, DriverChargingActivity.class);
                    intent.putExtra("endStroe", markerInfo);
                    intent.putExtra("latitude", info.getPosition().latitude);
                    intent.putExtra("longitude", info.getPosition().longitude);
                    setResult(102, intent);
                    finish();
                }
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_select:
                intent.setClass(this, SearchActivity.class);
                // Request code 100 is the one onActivityResult checks for.
                startActivityForResult(intent, 100);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request-100 result carrying a LatLng under "locate" moves the map; resultCode is
        // not checked.
        if (data != null && requestCode == 100) {
            if (data.getParcelableExtra("locate") != null) {
                LatLng la = data.getParcelableExtra("locate");
                // Jumps to zoom 19 (band 3) without animation, then fetches the stores around the
                // chosen point.
                mapStatus = new MapStatus.Builder().target(la).zoom(19).build();
                map_baiDu.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                getNearCars(la);
            }
        }
    }

    private void getPoint() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // Integer halves of the display size, e.g. 1080 by 1920 gives (540, 960).
        int y = heightPixels / 2;
        int x = widthPixels / 2;

        centerPoint = new Point(x, y);

    }

    private LatLng getLatLng() {
        // Uses the map's current projection, and depends on getPoint having set centerPoint in
        // onCreate.
        return this.map_baiDu.getProjection().fromScreenLocation(centerPoint);//将point 转换为经纬度
    }
}
