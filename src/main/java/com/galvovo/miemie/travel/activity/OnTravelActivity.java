/*
 * Runs a passenger's ride screen on a Baidu map through four ordered stages: searching for a
 * driver, waiting for the assigned driver, driving, and ended. With no "orderId" extra it creates
 * the order itself, posting a dispatch request every 3 s until the server assigns a driver. With
 * an id it reloads the order from the server on every resume. Push messages arrive as broadcasts
 * on AppConstant.MAIN_RECEIVER, are handed to the UI thread, and move the shared `state` field on,
 * swapping the visible panels. Two route searches share the map: mSearch plans start to end, and
 * searchForCar plans from the driver's live position.
 */
package com.galvovo.miemie.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.activity.message.MessageCenterActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.util.GraphicsUtil;
import com.galvovo.miemie.fragment.OrderCarFragment;
import com.galvovo.miemie.travel.Util.LocationUtils;
import com.galvovo.miemie.travel.Util.MarkMoveUtil;
import com.galvovo.miemie.travel.adapter.EnumerateWheelAdapter;
import com.galvovo.miemie.travel.adapter.NumericWheelAdapter;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.CarInfo;
import com.galvovo.miemie.travel.module.CarPointInfo;
import com.galvovo.miemie.travel.module.OrderInfo;
import com.galvovo.miemie.travel.module.PayInfo;
import com.galvovo.miemie.travel.module.UserInfo;
import com.galvovo.miemie.travel.netty.PushClient;
import com.galvovo.miemie.travel.netty.module.CustatusMsg;
import com.galvovo.miemie.travel.netty.module.CusubscribeMsg;
import com.galvovo.miemie.travel.netty.module.DriverMissMsg;
import com.galvovo.miemie.travel.netty.module.LocationMsg;
import com.galvovo.miemie.travel.netty.module.MsgType;
import com.galvovo.miemie.travel.netty.module.OrderAssignMsg;
import com.galvovo.miemie.travel.netty.module.OrderCancelMsg;
import com.galvovo.miemie.travel.netty.module.OrderEndMsg;
import com.galvovo.miemie.travel.netty.module.OrderPrMissMsg;
import com.galvovo.miemie.travel.netty.module.OrderRecMsg;
import com.galvovo.miemie.travel.netty.module.OrderStartMsg;
import com.galvovo.miemie.travel.netty.module.UserTrackMsg;
import com.galvovo.miemie.travel.service.TrackService;
import com.galvovo.miemie.travel.view.AlertDialogUserDefine;
import com.galvovo.miemie.travel.view.CustomProgressDialog;
import com.galvovo.miemie.travel.view.WheelView;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ServerAddress;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OnTravelActivity extends BaseActivity implements View.OnClickListener,
        OnGetRoutePlanResultListener {

	/**
	 * These mirror the server's order statuses; the code compares them with < and >=, so their
	 * values must rise in ride order: search, wait, driving, end.
	 */
	private final int STATE_SEARCH = AppConstant.WAIT_ORDER;
	private final int STATE_WAIT = AppConstant.WAIT_DRIVER;
	private final int STATE_DRIVING = AppConstant.ON_TRAVEL;
	private final int STATE_END = AppConstant.TRAVEL_END;

	private MapView mMapView = null;
	private final int REQUEST_CODE_START = 1234;
	private final int REQUEST_CODE_END = 1235;
	private final int REQUEST_CODE_TIME = 1236;
	private final int REQUEST_CODE_CANCEL = 1237;

	/**
	 * Used only to prepare the MapView in initMap.
	 */
	private LocationApplication trackApp = null;

	/**
	 * Results of this search come back to this activity's own onGetDrivingRouteResult;
	 * searchForCar has a separate anonymous listener in initMap.
	 */
	private RoutePlanSearch mSearch = null;
	private RoutePlanSearch searchForCar;
	/**
	 * The one route drawn on the map; each new route result removes it before replacing it, and
	 * initData clears it once the ride has ended.
	 */
	private OverlayManager routeOverlay = null;
	private BaiduMap mBaiduMap;

	private ImageView ivAvatar;
	private ImageView ivAvatarLocal;
	private ImageView ivReminder;
	private Button btnCancel;
	private Button btnPay;
	private Button btnContact;

	private LinearLayout llWait;
	private LinearLayout llOperation;
	private LinearLayout llInfo;
	private LinearLayout llEndInfo;
	private LinearLayout llEndBtn;

	private TextView tvDriverName;
	private TextView tvCarInfo;
	private TextView tvDistance;
	private TextView tvCost;
	private TextView tvRealCost;
	private TextView tvWaitInfo;
	private TextView tvDriverNameTravel;
	private TextView tvCarInfoTravel;
	private LinearLayout llDriver;
	/**
	 * Filled from the order data, or from the driver's uid when details are shown, and sent as the
	 * sender of the cancel push message.
	 */
	private String driverId;
	/**
	 * Cached so the call button and the detail-less onTravel() can still use the driver after a
	 * push message arrives.
	 */
	private UserInfo driverInfo;
	private String orderId;

	private WheelView hour;
	private WheelView mins;
	private WheelView day;
	/**
	 * Local stage of the ride; server data in initData may only move it forward, never back.
	 */
	private int state = STATE_SEARCH;
	/**
	 * Labels for the three entries of the day wheel, indices 0 to 2.
	 */
	private String[] days = new String[] { "今天", "明天", "后天" };
	/**
	 * Start and end markers; setMap keeps at most one of each by removing the previous one.
	 */
	private Overlay endO;
	private Overlay startO;
	/**
	 * The driver's car marker state; the LOCATION handling leaves at most one entry, the last
	 * position that was drawn.
	 */
	private List<CarPointInfo> carPoints = new ArrayList<CarPointInfo>();
	private String startAddr = "";
	private String endAddr = "";
	private LatLng startLatlng;
	private LatLng endLatlng;
	/**
	 * Both passed through unchanged from the launching intent to every dispatch request.
	 */
	private String exp_mileage;
	private String exp_time;
	private String nickName;
	private boolean isTimerNull;

	private CustomProgressDialog progressDialog = null;
	/**
	 * Route endpoints used by every route search; they stay null until initData or
	 * createImmediateOrder sets the coordinates.
	 */
	private PlanNode sNode = null;
	private PlanNode eNode = null;

	private int orderType;
	private SimpleDateFormat mdhm = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Appointment start in epoch milliseconds; 0 means no appointment time was loaded.
	 */
	private long appointTime;

	/**
	 * Makes drawCarTrack centre the map on the car only the first time a car marker is drawn.
	 */
	private boolean firstGetDriver = false;

	/**
	 * Static, so the dispatch timer is shared by every instance of this activity and outlives it
	 * until stopTimer clears it.
	 */
	private static Timer mTimer;
	private TimerTask mTimerTask;
	private Boolean timerDisable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackApp = LocationApplication.getInstance();
		// Layout must be set before initView looks up its views.
		setContentView(R.layout.travel_activity_travel);
		setTitle(getResources().getText(R.string.app_name));
		setNavBtn(R.mipmap.returnjiantou, null, 0, getString(R.string.title_message_center));

		orderId = getIntent().getStringExtra("orderId");

		// Views and map must exist before createImmediateOrder runs, since it places markers and
		// starts a route search.
		initView();
		initViewListener();
		initMap();

		// Registered for the life of the activity and unregistered in onDestroy.
		receiver = new PassengerReceiver(new Handler());
		IntentFilter filter = new IntentFilter(AppConstant.MAIN_RECEIVER);
		registerReceiver(receiver, filter);

		PushClient.start();
		AppManager.getAppManager().addActivity(this);

		// Without an order id a new order is dispatched here; with one, TrackService learns the id
		// and onResume loads the order through initData.
		if (orderId == null) {
			createImmediateOrder();
		} else {
			TrackService.orderId = orderId;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back returns the same "SetFlg" = 1 result as the left title button and consumes the key
		// by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("SetFlg", 1);
				setResult(RESULT_OK, returnIntent);

				finish();
				return res;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		res = super.onKeyDown(keyCode, event);
		return res;
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		switch (component) {
			case LEFT:

				// Left title button: finish with the "SetFlg" result that the caller receives.
				Intent intent = new Intent();
				intent.putExtra("SetFlg", 1);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case RIGHT:
				// Right title button opens the message centre and keeps this screen.
				Intent intent1 = new Intent(this, MessageCenterActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}

	private void initView() {
		ivAvatar = (ImageView) findViewById(R.id.iv_driver);
		ivAvatarLocal = (ImageView) findViewById(R.id.iv_driver_local);
		ivReminder = (ImageView) findViewById(R.id.iv_reminder);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnContact = (Button) findViewById(R.id.btn_contact);
		btnPay = (Button) findViewById(R.id.btn_pay);

		tvDistance = (TextView) findViewById(R.id.tv_total_distance);
		tvCost = (TextView) findViewById(R.id.tv_total_cost);
		tvRealCost = (TextView) findViewById(R.id.tv_real_cost);
		tvWaitInfo = (TextView) findViewById(R.id.tv_wait_info);
		tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
		tvCarInfo = (TextView) findViewById(R.id.tv_car_info);
		tvDriverNameTravel = (TextView) findViewById(R.id.tv_driver_name_travel);
		tvCarInfoTravel = (TextView) findViewById(R.id.tv_car_info_travel);

		llInfo = (LinearLayout) findViewById(R.id.ll_info_options);
		llOperation = (LinearLayout) findViewById(R.id.ll_order_options);
		llWait = (LinearLayout) findViewById(R.id.ll_wait_driver_response);
		llEndInfo = (LinearLayout) findViewById(R.id.ll_end_info);
		llEndBtn = (LinearLayout) findViewById(R.id.ll_end_button);
		llDriver = (LinearLayout) findViewById(R.id.ll_driver_info);

		// Hour wheel offers 0 to 23 and minute wheel 0 to 59, both wrapping around; the day wheel
		// has the three fixed entries and does not wrap.
		hour = (WheelView) findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("点");
		hour.setCyclic(true);
		mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		day = (WheelView) findViewById(R.id.day);
		day.setAdapter(new EnumerateWheelAdapter(0, 2, days));
	}

	private void initViewListener() {
		btnCancel.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	private void initData() {
		// Loads the full order by id and rebuilds the map and panels from it; runs on every resume
		// and after an ORDER_RECIVE push.
		Map params = new HashMap();
		params.put("orderId", orderId);
		VolleyRequestUtil.AddRequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/getOrderInfo", "", params, new VolleyListenerInterface(this) {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
					if (result.getInt("errorCode") == 0) {
						// The pay data is turned into text before its null check; Gson only parses
						// it when it is present.
						String pay = result.getJSONObject("data").get("tabPay").toString();
						String order = result.getJSONObject("data").get("tabOrder").toString();
						OrderInfo orderInfo = new Gson().fromJson(order, OrderInfo.class);
						PayInfo payInfo = null;
						UserInfo driver = null;
						CarInfo car = null;

						driverId = orderInfo.getDriver_id();
						TrackService.driverId = driverId;

						// JSONObject.get throws on a missing key, which the outer catch swallows
						// and abandons the whole update. A JSON null gives JSONObject.NULL, whose
						// text "null" makes Gson return null, so driver and car can still be null
						// after these blocks.
						if (result.getJSONObject("data").get("tabPay") != null) {
							payInfo = new Gson().fromJson(pay, PayInfo.class);
						}
						if (result.getJSONObject("data").get("driverTabUser") != null) {
							driver = new Gson().fromJson(result.getJSONObject("data").get("driverTabUser").toString(), UserInfo.class);
							driverInfo = driver;
						}
						if (result.getJSONObject("data").get("tabcar") != null) {
							car = new Gson().fromJson(result.getJSONObject("data").get("tabcar").toString(), CarInfo.class);
						}
						orderType = orderInfo.getOrder_type();
						if (orderType == AppConstant.ORDER_APPOINT) {
							appointTime = orderInfo.getAppointment_time();
						}
						// Locations are stored as [longitude, latitude] arrays, so index 1 is
						// latitude and index 0 longitude.
						double lat = orderInfo.getStart_poinit_location()[1];
						double lon = orderInfo.getStart_poinit_location()[0];
						double elat = orderInfo.getEnd_point_location()[1];
						double elon = orderInfo.getEnd_point_location()[0];

						// For an ended ride with a recorded real start (latitude not 0) the actual
						// start and end points replace the planned ones.
						if (orderInfo.getOrder_status() == STATE_END && orderInfo.getStart_poinit_location_real()[1] != 0) {
							lat = orderInfo.getStart_poinit_location_real()[1];
							lon = orderInfo.getStart_poinit_location_real()[0];
							elat = orderInfo.getEnd_point_location_real()[1];
							elon = orderInfo.getEnd_point_location_real()[0];
						}

						startAddr = orderInfo.getStart_poinit();
						endAddr = orderInfo.getEnd_point();

						startLatlng = new LatLng(lat, lon);
						endLatlng = new LatLng(elat, elon);

						setMap(startLatlng, R.mipmap.icon_start);
						setMap(endLatlng, R.mipmap.icon_end);

						sNode = PlanNode.withLocation(startLatlng);
						eNode = PlanNode.withLocation(endLatlng);

						// Before driving only the start is framed; once driving or ended the end
						// point joins the bounds. Here `state` is still the local stage from
						// before this response.
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						builder.include(startLatlng);
						if (state >= STATE_DRIVING) {
							builder.include(endLatlng);
						}

						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

						// The server status is applied only if it is not behind the local stage.
						// Example: a push already moved state to driving while the server still
						// reports waiting; the else branch then just replans the route, leaving
						// the panels alone.
						if (state <= orderInfo.getOrder_status()) {
							state = orderInfo.getOrder_status();

							if (state == STATE_SEARCH) {
								searchCar();
							} else if (state == STATE_WAIT) {
								if (orderInfo.getOrder_type() == AppConstant.ORDER_APPOINT && appointTime != 0) {
									ivReminder.setVisibility(View.VISIBLE);
									tvWaitInfo.setText("订单将于" + mdhm.format(new Date(appointTime)) + "开始");
								}
								// 司机或车辆信息为 JSON null 时，与推送消息一样只显示状态
								if (driver != null && car != null) {
									waitForDriver(driver, car);
								} else {
									waitForDriver();
								}
							} else if (state == STATE_DRIVING) {
								if (driver != null && car != null) {
									onTravel(orderInfo, driver, car);
								} else {
									onTravel();
								}
							} else if (state == STATE_END) {
								onTravelEnd(payInfo == null ? 0 : payInfo.getPay_amount());
							}

							// An ended ride drops the planned route and frames both points; before
							// driving the full start-to-end route is planned; while driving no
							// plan is made here, because searchForCar draws from the driver's
							// position.
							if (state == STATE_END) {
								if (routeOverlay != null) {
									routeOverlay.removeFromMap();
									routeOverlay = null;
								}
								setTravelEnd(orderInfo);
							} else if (state < STATE_DRIVING) {
								mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
										.to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
							}
						} else {
							// Local stage is ahead of the server, so only the start-to-end route
							// is redrawn.
							mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
									.to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
						}

						// Subscribes by the driver's username to that driver's push updates while
						// the ride is not over.
						if (state < STATE_END && driver != null) {
							CusubscribeMsg cmsg = new CusubscribeMsg();
							List<String> drivers = new ArrayList<String>();
							drivers.add(driver.getUsername());
							cmsg.setConnectUser(drivers);
							PushClient.cusubscribeSend(cmsg);
						}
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
	 * Adds the new marker before removing the old one of the same kind, so repeated initData calls
	 * leave a single start and a single end marker. Other icons add markers that are not tracked.
	 */
	private void setMap(final LatLng point, int icon) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		Overlay overlay = mBaiduMap.addOverlay(option);

		if (icon == R.mipmap.icon_start) {
			if (startO != null) {
				startO.remove();
			}
			startO = overlay;
		}
		if (icon == R.mipmap.icon_end) {
			if (endO != null) {
				endO.remove();
			}
			endO = overlay;
		}
	}

	private void initMsgClient() {
		// Sends status 0 and pay status 0 stamped with the current time; called once dispatch has
		// assigned a driver.
		CustatusMsg msg = new CustatusMsg();
		msg.setStatus(0);
		msg.setPayStatus(0);
		msg.setTimestamp(System.currentTimeMillis());

		PushClient.custatusSend(msg);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		// The application prepares the view before its map is taken, and the map starts at zoom
		// 15.
		trackApp.initBmap(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));

		addMarker();

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		searchForCar = RoutePlanSearch.newInstance();
		// Plans from the driver's live position: to the pickup while waiting, to the destination
		// while driving.
		searchForCar.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

			}

			@Override
			public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// 获取路线规划结果
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}

				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				}

				// Only the first route line is used; results in other stages are ignored.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (result.getRouteLines().size() > 0) {
						RouteLine route = result.getRouteLines().get(0);
						if (state == STATE_WAIT) {
							ivReminder.setVisibility(View.GONE);
							// Distance and duration are formatted by OrderCarFragment's helpers
							// into the waiting text, hiding the appointment reminder.
							tvWaitInfo.setText("车辆距您" + OrderCarFragment.getDistance(route.getDistance()) + "，大约需要" + OrderCarFragment.getDuration(route.getDuration()));
						} else if (state == STATE_DRIVING) {
							RouteLine<DrivingRouteLine.DrivingStep> line = result.getRouteLines().get(0);
							// While driving the driver-to-destination route replaces the drawn
							// route; its markers come from MyDrivingRouteOverlay.
							if (routeOverlay != null) {
								routeOverlay.removeFromMap();
							}
							DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
							routeOverlay = overlay;
							mBaiduMap.setOnMarkerClickListener(overlay);
							overlay.setData(result.getRouteLines().get(0));
							overlay.addToMap();
						}
					}
				}
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped here because it is static and would otherwise keep posting dispatch
		// requests after the screen is gone.
		mMapView.onDestroy();
		unregisterReceiver(receiver);
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Reloads on every resume once an id exists; for a new order the id is set by
		// getDriverSuccess, so later resumes reload too.
		if (orderId != null) {
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// 实现OnClickListener接口重写的方法
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_cancel) {
            // Cancelling only happens on the positive button of the confirm dialog; the negative
            // button just closes it.
            new AlertDialogUserDefine(OnTravelActivity.this).builder()
                    .setTitle("是否确定取消订单")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }

		if (v.getId() == R.id.btn_contact) {
			// Dials the driver's username as a phone number, so it works only after initData or
			// the details path has cached driverInfo.
			if (driverInfo != null && driverInfo.getUsername() != null) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + driverInfo.getUsername()));
				startActivity(intent);
			}
		}

		if (v.getId() == R.id.btn_call) {
			searchCar();
		}

		if (v.getId() == R.id.btn_pay) {
			Intent intent = new Intent(OnTravelActivity.this, PayActivity.class);
			// The amount is read back from the text onTravelEnd wrote with String.valueOf, e.g.
			// 23.5 becomes "23.5" and parses back to 23.5.
			intent.putExtra("amount", Double.valueOf(tvRealCost.getText().toString()));
			intent.putExtra("orderId", orderId);
			startActivity(intent);

			// After starting payment this screen closes with the same "SetFlg" result as the back
			// button.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("SetFlg", 1);
			setResult(RESULT_OK, returnIntent);
			finish();
		}

		if (v.getId() == R.id.header_right_btn) {

		}
		if (v.getId() == R.id.ll_personal) {

		}
		if (v.getId() == R.id.ll_travel) {
			// Opens the trip list and keeps this screen.
			Intent intent = new Intent(this, TravelListActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.ll_wallet) {

		}
		if (v.getId() == R.id.ll_version) {

		}
		if (v.getId() == R.id.ll_about) {

		}
		if (v.getId() == R.id.ll_service) {

		}
		// Logout asks the server first; see logout for what happens on success.
		if (v.getId() == R.id.llBtn_logout) {
			logout();
		}
	}

	private void logout() {
		// On errorCode 0 clears the stored user, opens login and finishes every activity
		// AppManager tracks; the server message is shown either way.
		VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/logout", "",
				new HashMap(), new VolleyListenerInterface(this) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
							if (result.getInt("errorCode") == 0) {
								Intent intent = new Intent(OnTravelActivity.this, LoginActivity.class);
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

	private Toast mToast;

	@Override
	public void ShowToast(String message) {
		// One Toast is reused, so quick messages replace the text instead of queueing; null or
		// empty messages are ignored.
		try {
			if (!TextUtils.isEmpty(message)) {
				if (mToast == null)
					mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
				else
					mToast.setText(message);
				mToast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		try {
			// Only delegates to the base class, logging any exception it throws.
			super.onActivityResult(requestCode, resultCode, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every stage method calls this first and then shows its own panels, so panels from an earlier
	 * stage never stay visible.
	 */
	private void hideAllView() {
		llWait.setVisibility(View.GONE);
		llOperation.setVisibility(View.GONE);
		llInfo.setVisibility(View.GONE);
		llEndBtn.setVisibility(View.GONE);
		llEndInfo.setVisibility(View.GONE);
		llDriver.setVisibility(View.GONE);
		mBaiduMap.hideInfoWindow();
	}

	private void cancelOrder() {
		// With no order id there is nothing to cancel on the server: dispatch polling stops and
		// the screen closes with a plain RESULT_OK.
		if (orderId == null) {
			stopTimer();
			setResult(RESULT_OK);
			finish();
		} else {
			HashMap params = new HashMap();
			params.put("orderId", orderId);
			VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/setCancle", "", params, new VolleyListenerInterface(this) {
				@Override
				public void onMySuccess(JSONObject result) {
					try {
						// On success the driver is told by push, a waiting order also opens
						// CancelOrderActivity for a reason, and this screen finishes in every
						// case.
						if (result.getInt("errorCode") == 0) {
							OrderCancelMsg msg = new OrderCancelMsg();
							msg.setOrderId(orderId);
							msg.setReason("");
							msg.setFromUser(driverId);
							msg.setCu_phone(LocationApplication.username);
							msg.setNickname(LocationApplication.nickname);
							msg.setStartAdd(startAddr);
							msg.setEndAdd(endAddr);
							msg.setTime(System.currentTimeMillis());

							PushClient.orderCancel(msg);

							if (state == STATE_WAIT) {
								Intent intent = new Intent(OnTravelActivity.this, CancelOrderActivity.class);
								intent.putExtra("orderId", orderId);
								startActivityForResult(intent, REQUEST_CODE_CANCEL);
							}

							Intent returnIntent = new Intent();
							returnIntent.putExtra("SetFlg", 1);
							setResult(RESULT_OK, returnIntent);
							finish();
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

	private void searchCar() {
		// The searching panels are shown only at or before the search stage; a later stage keeps
		// its own panels.
		if (state <= STATE_SEARCH) {
			state = STATE_SEARCH;

			hideAllView();
			llWait.setVisibility(View.VISIBLE);
			llOperation.setVisibility(View.VISIBLE);

			btnContact.setClickable(false);
			btnContact.setBackgroundResource(R.drawable.radius_dark_gray_bg);
		}

		// Each call posts its own 90 s watchdog. Example: called at t = 0 and still searching an
		// immediate order at t = 90 s, the screen closes returning failDriverIds so the caller can
		// exclude those drivers.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state == STATE_SEARCH && orderType == AppConstant.ORDER_IMMEDIATE) {
					Intent intent = new Intent();
					intent.putExtra("failDriverId", failDriverIds);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, 90000L);
	}

	private void waitForDriver() {
		// Shared waiting-stage layout: order and info panels shown, call button enabled and
		// recoloured.
		state = STATE_WAIT;

		hideAllView();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		llOperation.setVisibility(View.VISIBLE);
		llInfo.setVisibility(View.VISIBLE);

		btnContact.setClickable(true);
		btnContact.setBackgroundResource(R.drawable.radius_light_blue_bg);
	}

	/**
	 * Details path: fills both driver panels with the name and "plate colour-model" text, starts
	 * the track service, and loads the avatar off the main thread.
	 */
	private void waitForDriver(UserInfo driver, CarInfo car) {
		waitForDriver();

		driverId = driver.getUid();

		startTrace(System.currentTimeMillis());

		tvDriverName.setText(driver.getNikename());
		tvCarInfo.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());
		tvDriverNameTravel.setText(driver.getNikename());
		tvCarInfoTravel.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());

		if (driver.getUser_logo() != null && !driver.getUser_logo().isEmpty()) {
			try {
				setIvAvatar(driver.getUser_logo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Push path: no driver details yet; initData, started just before by the caller, fills them in
	 * later.
	 */
	private void waitForDriver(OrderRecMsg orderRecMsg) {
		waitForDriver();
		updateCarInfoWaiting(null);
	}

	private void updateCarInfoWaiting(LatLng driverLatLng) {
		// An appointment at least 30 min (1800000 ms) away shows its start time. Example:
		// appointTime = now + 45 min shows the reminder, now + 20 min does not. Otherwise a known
		// driver position plans driver to pickup, shown by searchForCar's listener.
		if ((orderType != AppConstant.ORDER_IMMEDIATE && (appointTime - System.currentTimeMillis() >= 1800000L))) {
			ivReminder.setVisibility(View.VISIBLE);
			tvWaitInfo.setText("订单将于" + mdhm.format(new Date(appointTime)) + "开始");
		} else if (driverLatLng != null) {
			PlanNode driverNode = PlanNode.withLocation(driverLatLng);
			searchForCar.drivingSearch((new DrivingRoutePlanOption()).from(driverNode)
					.to(sNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
		}
	}

	private void updateCarInfoTravel(LatLng driverLatLng) {
		// The caller appends the new point only after this call, so this compares the two previous
		// points: if the car moved less than MAX_DISTANCE between them, no new plan is made. With
		// fewer than two points it always replans.
		if (pointList.size() > 1) {
			LatLng l1 = pointList.get(pointList.size() - 2);
			LatLng l2 = pointList.get(pointList.size() - 1);
			if (LocationUtils.getDistance(l1.latitude, l1.longitude, l2.latitude, l2.longitude) < AppConstant.MAX_DISTANCE) {
				return;
			}
		}

		PlanNode driverNode = PlanNode.withLocation(driverLatLng);

		searchForCar.drivingSearch((new DrivingRoutePlanOption()).from(driverNode)
				.to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
	}

	/**
	 * Tells the track service, with the same "type" and "baseMsg" extras dealBroadcast reads, that
	 * tracking starts at the given time and in the current stage.
	 */
	private void startTrace(long starttime) {
		UserTrackMsg msg = new UserTrackMsg();
		msg.setStartTime(starttime);
		msg.setTime(System.currentTimeMillis());

		Intent intentB = new Intent(AppConstant.SERVICE_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", MsgType.USER_TRACK);
		intentB.putExtras(bundle);
		String baseMsg = new Gson().toJson(msg);
		intentB.putExtra("baseMsg", baseMsg);
		intentB.putExtra("order_status", state);

		sendBroadcast(intentB);
	}

	/**
	 * Details path into driving: fills the driver panel, gives TrackService the driver, and starts
	 * tracking from the ride's recorded start time.
	 */
	private void onTravel(OrderInfo orderInfo, UserInfo driver, CarInfo car) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		state = STATE_DRIVING;

		hideAllView();
		tvDriverNameTravel.setText(driver.getNikename());
		tvCarInfoTravel.setText(car.getCar_plate_number() + " " + car.getCar_color() + "-" + car.getCar_model());
		llDriver.setVisibility(View.VISIBLE);

		setTitle("行程中");

		TrackService.driverId = orderInfo.getDriver_id();

		startTrace(orderInfo.getStart_time());
	}

	/**
	 * Push path into driving: uses the cached driver name if there is one and starts no tracking.
	 */
	private void onTravel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		state = STATE_DRIVING;

		hideAllView();
		if (driverInfo != null) {
			tvDriverNameTravel.setText(driverInfo.getNikename());
		}
		llDriver.setVisibility(View.VISIBLE);
		setTitle("行程中");
	}

	/**
	 * Cost is shown as String.valueOf(double), e.g. 12.0 becomes "12.0"; the pay button reads that
	 * text back.
	 */
	private void onTravelEnd(double cost) {
		state = STATE_END;

		hideAllView();
		setTitle(getText(R.string.travel_end_title));
		llEndInfo.setVisibility(View.VISIBLE);
		llEndBtn.setVisibility(View.VISIBLE);
		tvRealCost.setText(String.valueOf(cost));
	}

	private void setTravelEnd(OrderInfo orderInfo) {
		// Frames both points, switches TrackService to trace type 1 and broadcasts ORDER_END with
		// the ride's start and end times.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(startLatlng);
		builder.include(endLatlng);

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

		TrackService.driverId = orderInfo.getDriver_id();
		TrackService.traceType = 1;

		OrderEndMsg msg = new OrderEndMsg();
		msg.setStartTime(orderInfo.getStart_time());
		msg.setTime(orderInfo.getEnd_time());

		Intent intentB = new Intent(AppConstant.SERVICE_RECEIVER);
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", MsgType.ORDER_END);
		intentB.putExtras(bundle);
		String baseMsg = new Gson().toJson(msg);
		intentB.putExtra("baseMsg", baseMsg);

		sendBroadcast(intentB);
	}

	/**
	 * 获取驾车线路规划结果
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Result of mSearch, the start-to-end plan; only the first route line is drawn, replacing
		// any earlier route.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.getRouteLines().size() > 0) {
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				routeOverlay = overlay;
				mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
                // While waiting the camera stays where initData framed the pickup; in other stages
                // it zooms to the whole route.
                if (state != STATE_WAIT) {
                    overlay.zoomToSpan();
                }
            }
		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

	}

	/**
	 * Removes every car marker from the map before forgetting the entries.
	 */
	private void clearCarPoints() {
		for (int i = 0; i < carPoints.size(); i++) {
			CarPointInfo car = carPoints.get(i);
			if (car.getOverlay() != null) {
				car.getOverlay().remove();
			}
		}
		carPoints.clear();
	}

	/**
	 * Redraws each car marker rotated by its direction; only the first car ever drawn recentres
	 * the map.
	 */
	private void drawCarTrack() {
		for (int i = 0; i < carPoints.size(); i++) {
			CarPointInfo car = carPoints.get(i);
			if (car.getOverlay() != null) {
				car.getOverlay().remove();
			}

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.car_ico);
			OverlayOptions option = new MarkerOptions().position(new LatLng(car.getLatitude(), car.getLongitude())).rotate(car.getDirection()).icon(bitmap);
			car.setOverlay(mBaiduMap.addOverlay(option));

			if (!firstGetDriver) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(car.getLatitude(), car.getLongitude())));
				firstGetDriver = true;
			}
		}
	}

	/**
	 * Static, so the driving track is shared across instances and kept after the screen closes;
	 * one point is added per driving LOCATION message.
	 */
	private static List<LatLng> pointList = new ArrayList<LatLng>();
	private static PolylineOptions polyline = null;

	private PassengerReceiver receiver;

	/**
	 * Start and end of planned routes use a transparent icon so the activity's own start and end
	 * markers stay visible; steps use up_white.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
		}

		@Override
		public BitmapDescriptor getNodeMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
		}
	}

	private void drawRealtimePoint() {
		// A line needs at least 2 points; past 10000 points the last built polyline is kept.
		if (pointList.size() >= 2 && pointList.size() <= 10000) {
			// 添加路线
			polyline = new PolylineOptions().width(10).color(Color.RED).points(pointList);
		}
		addMarker();
	}

	protected void addMarker() {
		if (polyline != null) {
		}
	}

	class PassengerReceiver extends BroadcastReceiver {

		private final Handler handler;

		public PassengerReceiver(final Handler handler) {
			this.handler = handler;
		}

		private static final String TAG = "PassengerReceiver";

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// dealBroadcast changes views, so it is run through the UI thread.
			OnTravelActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dealBroadcast(context, intent);
				}
			});
		}
	}

	/**
	 * Comma-separated uids of drivers to exclude from dispatch, e.g. "u1,u2," after two
	 * assignments; reset when a driver accepts.
	 */
	private String failDriverIds = "";

	private void dealBroadcast(Context context, Intent intent) {
		// Every broadcast carries a MsgType under "type" and the message JSON under "baseMsg";
		// each case ignores messages for other orders.
		MsgType type = (MsgType) intent.getExtras().get("type");
		String msg = intent.getStringExtra("baseMsg");

		switch (type) {
			case ORDER_RECIVE:
				// A driver accepted: the exclusion list resets, the order reloads asynchronously
				// while the waiting panel shows at once, and old car markers are cleared for the
				// new driver.
				failDriverIds = "";
				OrderRecMsg orderRecMsg = new Gson().fromJson(msg, new TypeToken<OrderRecMsg>() {
				}.getType());
				if (orderRecMsg.getOrderId().equals(orderId)) {
					initData();
					waitForDriver(orderRecMsg);
					clearCarPoints();
				}
				break;
			case LOCATION:
				LocationMsg locationMsg = new Gson().fromJson(msg, new TypeToken<LocationMsg>() {
				}.getType());
				// With no order id yet, locations are accepted without the order check.
				if (orderId != null && !orderId.equals(locationMsg.getOrderId())) {
					break;
				}
				LatLng point = new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude());
				// While driving the route is replanned and the point is kept for the track line;
				// while waiting only the pickup distance is updated.
				if (state > STATE_WAIT) {
					updateCarInfoTravel(point);
					pointList.add(point);
					drawRealtimePoint();
				} else if (state == STATE_WAIT) {
					updateCarInfoWaiting(point);
				}

				CarPointInfo carPointInfo = new CarPointInfo();
				carPointInfo.setLatitude(locationMsg.getLatitude());
				carPointInfo.setLongitude(locationMsg.getLongitude());
				carPointInfo.setDirection(locationMsg.getDirection());
				// Moves closer than MAX_LOC_DISTANCE from the last drawn position are dropped;
				// because that stored position is kept, small moves add up until they pass the
				// limit.
				if (carPoints.size() > 0) {
					CarPointInfo startPoint = carPoints.get(0);
					if (LocationUtils.getDistance(startPoint.getLatitude(), startPoint.getLongitude(),
							locationMsg.getLatitude(), locationMsg.getLongitude()) < AppConstant.MAX_LOC_DISTANCE) {
						break;
					} else {
						// A larger move animates the existing marker from the old to the new
						// position and stores the new position, reusing the same marker.
						List<LatLng> points = new ArrayList<LatLng>();
						points.add(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
						points.add(new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude()));

						MarkMoveUtil.getMarkMoveUtil().setmMoveMarker((Marker) startPoint.getOverlay());
						carPointInfo.setOverlay(startPoint.getOverlay());

						MarkMoveUtil.getMarkMoveUtil().setPoints(points);
						MarkMoveUtil.getMarkMoveUtil().moveLooper(
								new LatLng(startPoint.getLatitude(), startPoint.getLongitude()),
								new LatLng(locationMsg.getLatitude(), locationMsg.getLongitude()));
						carPoints.clear();
						carPoints.add(carPointInfo);
					}
				} else {
					// First position: stored and drawn as a new car marker.
					carPoints.add(carPointInfo);
					drawCarTrack();
				}
				break;
			case ORDER_START:
				OrderStartMsg orderStartMsg = new Gson().fromJson(msg, new TypeToken<OrderStartMsg>() {
				}.getType());
				if (orderStartMsg.getOrderId().equals(orderId)) {
					// Push path, since the message carries no driver or car details.
					onTravel();
				}
				break;
			case ORDER_END:
				OrderEndMsg orderEndMsg = new Gson().fromJson(msg, new TypeToken<OrderEndMsg>() {
				}.getType());
				if (orderEndMsg.getOrderId().equals(orderId)) {
					// The final cost comes from the message rather than from the server's pay
					// record.
					onTravelEnd(orderEndMsg.getCost());
				}
				break;
			case DRIVER_MISS:
				DriverMissMsg driverMissMsg = new Gson().fromJson(msg, new TypeToken<DriverMissMsg>() {
				}.getType());
				// A miss for this order shows a failure toast and closes, returning the missed
				// driver's id; a null or other id does nothing.
				if (driverMissMsg.getOrderId() == null || !driverMissMsg.getOrderId().equals(orderId)) {
				} else {
					ShowToast("订单失败");
					Intent failIntent = new Intent();
					failIntent.putExtra("failDriverId", driverMissMsg.getDriverId());
					setResult(RESULT_OK, failIntent);
					finish();
				}
				break;
			case ORDER_PR_MISS:
				OrderPrMissMsg prMissMsg = new Gson().fromJson(msg, new TypeToken<OrderPrMissMsg>() {
				}.getType());
				if (prMissMsg.getOrderId().equals(orderId)) {
					// Closes with a plain RESULT_OK, without the "SetFlg" or "failDriverId"
					// extras.
					setResult(RESULT_OK);
					finish();
				}
				break;
			case USER_TRACK:
				// Replans the start-to-end route; the result is drawn by this activity's own route
				// listener.
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
						.to(eNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
				break;
			default:
				break;
		}
	}

	private Bitmap myBitmap;
	private String identification;

	/**
	 * Message keys are sent by ordinal as msg.what and mapped back through values(); an unknown
	 * number throws and the catch ignores it.
	 */
	private enum handler_key {
		SET_IVATAR
	}

	/**
	 * Created with the activity, so it runs on the main thread and may touch views the download
	 * thread cannot.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				handler_key key = handler_key.values()[msg.what];
				switch (key) {
					case SET_IVATAR:
						// Both avatar views get a circular copy of the downloaded bitmap.
						ivAvatar.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
						ivAvatarLocal.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Downloads the avatar on a new thread, keeps it in myBitmap and posts SET_IVATAR so the views
	 * are set on the main thread; failures are only logged.
	 */
	private void setIvAvatar(final String src) throws Exception {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(ServerAddress.rewrite("http://203.0.113.10:8888/zuul/rest/file" + src));
					myBitmap = BitmapFactory.decodeStream(url.openStream());
					handler.sendEmptyMessage(handler_key.SET_IVATAR.ordinal());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void startTimer() {
		try {
			// Scheduling happens only when neither timer nor task existed, so a second call cannot
			// schedule the task again.
			isTimerNull = mTimer == null && mTimerTask == null;
			if (mTimer == null) {
				mTimer = new Timer();
			}

			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's thread; the first attempt comes 3 s after scheduling
						// and then one every 3 s.
						timerDisable = false;
						createDispatchOrder();
					}
				};
			}

			if (isTimerNull && mTimer != null && mTimerTask != null) {
				mTimer.schedule(mTimerTask, 3000, 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTimer() {
		try {
			// Both are cancelled and nulled because a cancelled Timer or TimerTask cannot be
			// scheduled again; startTimer then makes new ones.
			timerDisable = true;
			if (mTimer != null) {
				mTimer.purge();
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createImmediateOrder() {
		// Built once per created order and sent with every dispatch attempt.
		identification = LocationApplication.uid + System.currentTimeMillis() + (int) (Math.random() * 100000);

		// Missing coordinates default to 0.
		double lat = getIntent().getDoubleExtra("start_poinit_location_lat", 0);
		double lon = getIntent().getDoubleExtra("start_poinit_location_lon", 0);
		double elat = getIntent().getDoubleExtra("end_point_location_lat", 0);
		double elon = getIntent().getDoubleExtra("end_point_location_lon", 0);

		startAddr = getIntent().getStringExtra("start_poinit");
		endAddr = getIntent().getStringExtra("end_point");

		startLatlng = new LatLng(lat, lon);
		endLatlng = new LatLng(elat, elon);
		exp_mileage = getIntent().getStringExtra("exp_mileage");
		exp_time = getIntent().getStringExtra("exp_time");
		nickName = getIntent().getStringExtra("nickName");
		failDriverIds = getIntent().getStringExtra("failDriverId");

		sNode = PlanNode.withLocation(startLatlng);
		eNode = PlanNode.withLocation(endLatlng);

		// Set before searchCar so its searching panels are shown.
		state = STATE_SEARCH;
		setMap(startLatlng, R.mipmap.icon_start);
		setMap(endLatlng, R.mipmap.icon_end);

		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(eNode)
				.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));

		// dispatch attempts give up on "no driver" only after this start time is 6 s old
		startTimestamp = System.currentTimeMillis();
		startTimer();
		searchCar();
	}

	private long startTimestamp;

	/**
	 * One dispatch attempt per timer tick; the response decides whether polling goes on.
	 */
	private void createDispatchOrder() {
		Map params = new HashMap();
		params.put("order_identification", identification);
		params.put("start_poinit", startAddr);
		params.put("end_point", endAddr);
		params.put("start_poinit_location_lat", String.valueOf(startLatlng.latitude));
		params.put("start_poinit_location_lon", String.valueOf(startLatlng.longitude));
		params.put("end_point_location_lat", String.valueOf(endLatlng.latitude));
		params.put("end_point_location_lon", String.valueOf(endLatlng.longitude));
		// Excluded drivers are sent only when the list is not empty.
		if (!failDriverIds.isEmpty()) {
			params.put("banDriverId", failDriverIds);
		}
		params.put("exp_mileage", exp_mileage);
		params.put("exp_time", exp_time);

		VolleyRequestUtil.RequestPost(this, "http://203.0.113.10:8888/rest/api/travel/mobile/createDispatchOrder", "", params, new VolleyListenerInterface(this) {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
					// errorCode 0 means a driver was assigned: polling stops and the order is sent
					// to that driver.
					if (result.getInt("errorCode") == 0) {
						stopTimer();
						getDriverSuccess(result.getJSONObject("data"));
					} else if (result.getInt("errorCode") == 1) {
						// errorCode 1 keeps polling until more than 6000 ms have passed since the
						// start. Example: a reply at 4000 ms continues, a reply at 9000 ms closes
						// the screen with the server message.
						long timeOut = System.currentTimeMillis() - startTimestamp;
						if (timeOut > 6000) {
							stopTimer();
							ShowToast(result.getString("message"));
							Intent returnIntent = new Intent();
							returnIntent.putExtra("SetFlg", 1);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					} else if (result.getInt("errorCode") == 102 || result.getInt("errorCode") == 103) {
						// Codes 102 and 103 end polling at once and close the screen; any other
						// code keeps polling.
						stopTimer();
						ShowToast(result.getString("message"));
						Intent returnIntent = new Intent();
						returnIntent.putExtra("SetFlg", 1);
						setResult(RESULT_OK, returnIntent);
						finish();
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
	 * Missing keys throw a JSONException, which createDispatchOrder's catch logs after polling has
	 * already stopped.
	 */
	private void getDriverSuccess(JSONObject data) throws Exception {

		// Once set, onResume starts reloading the order through initData.
		orderId = data.getString("orderId");
		TrackService.orderId = orderId;

		double exp_amount = data.getDouble("exp_amount");
		NumberFormat moneyf = NumberFormat.getInstance();
		moneyf.setMaximumFractionDigits(1);

		UserInfo driver = new Gson().fromJson(data.getString("driverInfo"), UserInfo.class);
		// The assigned driver is added to the exclusion list so a retry avoids them.
		failDriverIds += driver.getUid() + ",";

		String startNodeStr = startAddr;
		String endNodeStr = endAddr;

		initMsgClient();

		TrackService.driverId = driver.getUid();

		// Sends the assignment to the driver by push with both addresses, any known coordinates
		// and the user's token.
		OrderAssignMsg orderMsg = new OrderAssignMsg();
		orderMsg.setConnectUser(driver.getUid());
		orderMsg.setStartAdd(startNodeStr);
		orderMsg.setEndAdd(endNodeStr);
		orderMsg.setOrderId(orderId);
		orderMsg.setCu_phone(LocationApplication.username);
		orderMsg.setNickname(nickName);
		orderMsg.setTime(new Date().getTime());
		if (startLatlng != null) {
			orderMsg.setStartLatitude(startLatlng.latitude);
			orderMsg.setStartLongitude(startLatlng.longitude);
		}
		if (endLatlng != null) {
			orderMsg.setEndLatitude(endLatlng.latitude);
			orderMsg.setEndLongitude(endLatlng.longitude);
		}
		orderMsg.setAccessToken(LocationApplication.userToken);
		PushClient.orderSend(orderMsg);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
