/*
 * Home-screen rental flow. onCreateView sets up the map and starts a location client; the first
 * fix stops it, stores the position and city in ConstantCache, centres the map and loads nearby
 * stores. getStores turns each store into a marker that carries a MarkerInfo bundle. A marker
 * click fetches the store detail and opens MapMarkerClickDialog with its cars. The drop-off store
 * comes back from EndLocationActivity through onActivityResult into that dialog. The dialog's
 * confirm button runs checkOrder, which calls createOrder only when every check passes and then
 * opens InOrderActivity. onResume reloads stores once a position is known.
 */
package com.galvovo.miemie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.map.EndLocationActivity;
import com.galvovo.miemie.activity.map.InOrderActivity;
import com.galvovo.miemie.activity.person.CommonWebViewActivity;
import com.galvovo.miemie.activity.person.QualificationCertificationActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.MarkerData;
import com.galvovo.miemie.bean.MarkerInfo;
import com.galvovo.miemie.bean.MyItem;
import com.galvovo.miemie.bean.StoreDetail;
import com.galvovo.miemie.bean.StoreGroup;
import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.domain.TshareStore;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.MapMarkerClickDialog;
import com.galvovo.miemie.view.OrderCarErrorDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页租车：地图上的网点，点网点选车、选还车点，认证和押金齐全才能预订
 */
public class RentalCarFragment extends Fragment implements BaiduMap.OnMarkerClickListener {
    /**
     * Every request joins this base with a Urls path and uses the tag rental.
     */
    private static final String URL = "http://203.0.113.10/app/rest/api";
    /**
     * A returned result is used only if it also carries result code 101.
     */
    private static final int REQUEST_END_STORE = 101;

    private MapView map_view;
    private BaiduMap map_baiDu;
    private LocationClient locationClient;
    /**
     * The most recent store dialog; onActivityResult fills in its drop-off store, so it must exist
     * before the picker returns.
     */
    private MapMarkerClickDialog markerClickDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rental_car, container, false);
        map_view = (MapView) view.findViewById(R.id.rental_map);
        map_view.removeViewAt(1);
        // The first removal shifts later children down, so this removes the view originally at
        // index 3, not 2.
        map_view.removeViewAt(2);
        map_view.showScaleControl(false);
        map_view.showZoomControls(false);
        map_baiDu = map_view.getMap();
        // Must be on for setMyLocationData to show the user's position.
        map_baiDu.setMyLocationEnabled(true);
        map_baiDu.setOnMarkerClickListener(this);

        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests bd09ll coordinates, the system the Baidu map uses, so the fix can be placed
        // without conversion.
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        locationClient.setLocOption(option);
        // The fix arrives asynchronously in bdLocationListener.
        locationClient.start();
        return view;
    }

    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stops after the first fix, making location one-shot; later store refreshes reuse the
            // cached position.
            locationClient.stop();
            // Other screens and onResume read this shared cache.
            ConstantCache.latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            ConstantCache.location_city = bdLocation.getCity();
            map_baiDu.setMyLocationData(new MyLocationData.Builder().latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build());
            map_baiDu.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(ConstantCache.latLng).zoom(14).build()));
            // Stores load only once a position exists, since getStores reads ConstantCache.latLng.
            getStores();
        }
    };

    //附近的网点，标记上显示可用车辆数
    private void getStores() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", LocationApplication.uid);
        map.put("longitude", ConstantCache.latLng.longitude + "");
        map.put("latitude", ConstantCache.latLng.latitude + "");
        VolleyRequestUtil.RequestPost(getActivity(), URL + Urls.GET_MAININIT, "rental", map, new VolleyListenerInterface(getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // A nonzero errorCode leaves the current markers unchanged and shows nothing.
                    if (result.getInt("errorCode") == 0) {
                        List<StoreGroup> groups = new Gson().fromJson(result.getJSONObject("data").get("tshareStoreInfoList").toString(),
                                new TypeToken<List<StoreGroup>>() {
                                }.getType());
                        // Clears every overlay first, so repeated loads from onResume never stack
                        // duplicate markers.
                        map_baiDu.clear();
                        for (StoreGroup group : groups) {
                            for (TshareStore store : group.getTshareStores()) {
                                // The location list puts longitude first: [116.4, 39.9] becomes
                                // LatLng(39.9, 116.4).
                                MyItem item = new MyItem(getActivity(), new LatLng(store.getLocation().get(1), store.getLocation().get(0)),
                                        new MarkerData(store.getUsableCarList().size() + ""));
                                Marker marker = (Marker) map_baiDu.addOverlay(new MarkerOptions().position(item.getPosition())
                                        .icon(item.getBitmapDescriptor()).zIndex(5));
                                MarkerInfo info = new MarkerInfo(3, store.getId(), store.getAddress(), store.getBackMoney());
                                info.setStoreName(store.getStoreName());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                // onMarkerClick reads this bundle back to get the store id.
                                marker.setExtraInfo(bundle);
                            }
                        }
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker added by getStores carries this info bundle.
        MarkerInfo info = (MarkerInfo) marker.getExtraInfo().get("info");
        Map<String, String> map = new HashMap<>();
        map.put("uid", LocationApplication.uid);
        map.put("storeId", info.getM_id());
        VolleyRequestUtil.RequestPost(getActivity(), URL + Urls.GET_STORE_DETAIL, "rental", map, new VolleyListenerInterface(getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getInt("errorCode") == 0) {
                        showCars(new Gson().fromJson(result.getJSONObject("data").toString(), StoreDetail.class));
                    } else {
                        Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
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
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    //网点的车辆：取车点为该网点，还车点在EndLocationActivity里选
    private void showCars(StoreDetail detail) {
        // The clicked store becomes the pick-up point.
        final TshareStore store = detail.getTshareStore();
        markerClickDialog = new MapMarkerClickDialog(getActivity()).builder(detail.getTshareCarList(), store.getAddress(),
                detail.getInsuranceValue());
        markerClickDialog.setStartId(store.getId());
        markerClickDialog.setPolicyListener(new MapMarkerClickDialog.PolicyListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("msgTitle", getString(R.string.setting_cost));
                intent.putExtra("url", "http://203.0.113.10:8300" + Urls.FEE_ROLES);
                startActivity(intent);
            }
        });
        markerClickDialog.setEndPoi(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EndLocationActivity.class);
                // The startId extra carries the store name, not its id, and type is passed as 1.
                intent.putExtra("startId", store.getStoreName());
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_END_STORE);
            }
        }).btnPositive(new MapMarkerClickDialog.OrderCheckListener() {
            @Override
            public void onClick(TshareCar car, String startId, String endId, String isPolicy) {
                checkOrder(car, startId, endId, isPolicy);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code and result code 101 must match; backing out returns nothing.
        if (requestCode == REQUEST_END_STORE && resultCode == 101 && data != null) {
            // The extra key is endStroe exactly; any other spelling reads null.
            MarkerInfo endStore = (MarkerInfo) data.getSerializableExtra("endStroe");
            markerClickDialog.setEndId(endStore.getM_id());
            markerClickDialog.setEndPoi(endStore.getAddress());
        }
    }

    //身份证、驾驶证、押金都通过才能下单，否则列出未通过的项
    private void checkOrder(final TshareCar car, final String startId, final String endId, final String isPolicy) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", LocationApplication.uid);
        map.put("carId", car.getId());
        VolleyRequestUtil.RequestPost(getActivity(), URL + Urls.CHECK_ORDER, "rental", map, new VolleyListenerInterface(getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    boolean idAuthCheck = data.getBoolean("idAuthCheck");
                    boolean driverAuthCheck = data.getBoolean("driverAuthCheck");
                    boolean cashPledgeCheck = data.getBoolean("cashPledgeCheck");
                    // Booking goes ahead only when all three checks are true.
                    if (idAuthCheck && driverAuthCheck && cashPledgeCheck) {
                        createOrder(car, startId, endId, isPolicy);
                    } else {
                        // Shows which checks failed, together with the user's deposit and the
                        // car's required deposit.
                        new OrderCarErrorDialog(getActivity()).builder().setMsg(idAuthCheck, driverAuthCheck, cashPledgeCheck,
                                data.getDouble("myCashPledge"), data.getDouble("carCashPledge")).setSure("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), QualificationCertificationActivity.class));
                            }
                        }).show();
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

    private void createOrder(TshareCar car, String startId, String endId, String isPolicy) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", LocationApplication.uid);
        map.put("carId", car.getId());
        map.put("startId", startId);
        map.put("endId", endId);
        map.put("isPolicy", isPolicy);
        VolleyRequestUtil.RequestPost(getActivity(), URL + Urls.CREATE_ORDER, "rental", map, new VolleyListenerInterface(getActivity()) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // The server message is shown whether or not the order succeeded.
                    Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                    if (result.getInt("errorCode") == 0) {
                        Intent intent = new Intent(getActivity(), InOrderActivity.class);
                        // InOrderActivity receives the new order's id from the response data.
                        intent.putExtra("orderId", result.getJSONObject("data").getString("orderId"));
                        startActivity(intent);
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

    @Override
    public void onResume() {
        super.onResume();
        map_view.onResume();
        // Before the first fix, latLng is null and getStores would fail, so the first resume skips
        // it; later resumes refresh the markers.
        if (ConstantCache.latLng != null) {
            getStores();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the client in case no fix ever arrived to stop it.
        locationClient.stop();
        // Destroys the map before the fragment finishes its own teardown.
        map_view.onDestroy();
        super.onDestroy();
    }
}
