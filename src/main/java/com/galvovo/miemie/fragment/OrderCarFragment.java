/*
 * Drives a map screen for booking a car. A location service keeps a current position, and the
 * start point comes from that fix, from dragging the map (the centre pin is reverse-geocoded) or
 * from a selection activity; the end point comes from the same activity. Once both points exist,
 * makeOrder runs a driving route search, whose result draws the route and requests a price. The
 * call button then either opens the trip screen for an immediate ride or posts an appointment
 * order and pushes an order message. The field state decides whether map drags and location fixes
 * may still move the start point. The file also holds a phone-plus-verification-code login with a
 * resend countdown.
 */
package com.galvovo.miemie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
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
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.service.LocationService;
import com.galvovo.miemie.travel.Util.AES;
import com.galvovo.miemie.travel.Util.CircleFlowIndicator;
import com.galvovo.miemie.travel.Util.ViewFlow;
import com.galvovo.miemie.travel.activity.OnTravelActivity;
import com.galvovo.miemie.travel.activity.SelectPositionActivity;
import com.galvovo.miemie.travel.adapter.EnumerateWheelAdapter;
import com.galvovo.miemie.travel.adapter.ImagePagerAdapter;
import com.galvovo.miemie.travel.adapter.NumericTenWheelAdapter;
import com.galvovo.miemie.travel.adapter.NumericWheelAdapter;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.CarPointInfo;
import com.galvovo.miemie.travel.module.DriverInfo;
import com.galvovo.miemie.travel.module.OrderInfo;
import com.galvovo.miemie.travel.module.UserInfo;
import com.galvovo.miemie.travel.netty.PushClient;
import com.galvovo.miemie.travel.netty.module.MsgType;
import com.galvovo.miemie.travel.netty.module.OrderAssignMsg;
import com.galvovo.miemie.travel.netty.module.OrderCancelMsg;
import com.galvovo.miemie.travel.netty.module.OrderMsg;
import com.galvovo.miemie.travel.service.TrackService;
import com.galvovo.miemie.travel.view.AlertDialogUserDefine;
import com.galvovo.miemie.travel.view.DynamicHintView;
import com.galvovo.miemie.travel.view.OnWheelChangedListener;
import com.galvovo.miemie.travel.view.VerificationCodeInput;
import com.galvovo.miemie.travel.view.WheelView;
import com.galvovo.miemie.util.StringUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click listener, as the result listener for the main route search (mSearch), as
 * the map-status listener and as the reverse-geocode listener. Its callbacks share the fields
 * startLatlng, endLatlng, route, state, dynamicHintView and mInfoWindow.
 */
public class OrderCarFragment extends Fragment implements OnClickListener,
		OnGetRoutePlanResultListener, OnMapStatusChangeListener,
		OnGetGeoCoderResultListener {
	/**
	 * Pin drawn over the middle of the map while the user drags. When a drag ends in select state,
	 * the pin's centre on screen is converted to a map coordinate that becomes the new start
	 * point.
	 */
	private View centerMarker;
	private EditText etStartPos, etEndPos;
	private ImageView relocMarker;
	private RelativeLayout btnImmediate, btnAppointment;
	private Button btnCancel, btnCall;
	private ImageView iv_clock;
	private TextView tv_jishi, tv_yuyue;
	private View view_line1, view_line2;
	private TextView tvSelectTime, tvConfirmTime, tvCancelTime, tvDistance,
			tvCost;
	private LinearLayout llParams, llTime, llConfirm,llEndBtn;
	private View llSelectTime;
	private ProgressBar pb_progressbarload;
	/**
	 * Set by startTimer to true only when both mTimer and mTimerTask were null on entry, which is
	 * the one case in which it schedules the task.
	 */
	protected boolean isTimerNull;
	private WheelView hour, mins, day;
	/**
	 * Backing field for getInstance; it is static, so every caller shares the single instance it
	 * holds.
	 */
	private static OrderCarFragment orderCarFragment;
	private VerificationCodeInput verificationCodeInput;
	protected TextView tv_getcodemiao, tv_loginalertagreement;
	protected ImageView iv_close;
	// 获取屏幕高度的变量
	protected int screenheight;
	private ArrayList<String> imageUrlList = new ArrayList<>();
	private ArrayList<String> linkUrlArray = new ArrayList<>();
	// 页面状态：0 选择，1 确认，2 呼叫
	private final int STATE_SELECT = 0, STATE_CONFIRM = 1;
	/**
	 * STATE_SELECT lets map drags and location fixes move the start point. makeOrder sets
	 * STATE_CONFIRM, which stops that, and searchCar sets STATE_SEARCH once a call has gone out.
	 */
	protected final int STATE_SEARCH = 2;
	private int state = STATE_SELECT;
	/**
	 * While true, locHandler drops every location fix.
	 */
	protected boolean isStarted = false;
	/**
	 * Keeps initMsgClient from starting the push client a second time from this fragment.
	 */
	private boolean isClientStart = false;
	/**
	 * Makes drawCarTrack centre the map on a car only once, the first time any car marker is
	 * drawn.
	 */
	private boolean firstGetDriver = false;
	/**
	 * Cars from the latest getNearCar response. Each entry keeps its own map overlay so that
	 * clearCarPoints and drawCarTrack can remove it later.
	 */
	private List<CarPointInfo> carPoints = new ArrayList<>();
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static OrderCarFragment getInstance() {
		if (orderCarFragment == null) {
			orderCarFragment = new OrderCarFragment();
		}
		return orderCarFragment;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager attaches it
		// itself.
		View view = inflater.inflate(R.layout.fragment_book_car, container, false);
		// The background looper named "count" runs the verification-code countdown. getCode posts
		// oneSecondThread to mHandler, so its one-second sleep never blocks the UI thread.
		HandlerThread mHandlerThread = new HandlerThread("count",Thread.NORM_PRIORITY);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		// The screen height must be known before initView, since initView builds the time wheels
		// and sizes their text from it.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenheight = metric.heightPixels; // 屏幕高度（像素）
		initView(view);
		initViewListener();
		initMap(view);
		// The same intent is kept in a field so that onDestroy can stop the service it starts
		// here.
		traceSerIntent = new Intent(getActivity(), TrackService.class);
		getActivity().startService(traceSerIntent);
		// Banner image addresses and click-through links are matched by index, with six of each,
		// so the two lists must stay the same length for ImagePagerAdapter.
		imageUrlList.add("http://b.hiphotos.baidu.com/image/pic/item/d01373f082025aaf95bdf7e4f8edab64034f1a15.jpg");
		imageUrlList.add("http://g.hiphotos.baidu.com/image/pic/item/6159252dd42a2834da6660c459b5c9ea14cebf39.jpg");
		imageUrlList.add("http://d.hiphotos.baidu.com/image/pic/item/adaf2edda3cc7cd976427f6c3901213fb80e911c.jpg");
		imageUrlList.add("http://g.hiphotos.baidu.com/image/pic/item/b3119313b07eca80131de3e6932397dda1448393.jpg");
		imageUrlList.add("http://d.hiphotos.baidu.com/image/pic/item/adaf2edda3cc7cd976427f6c3901213fb80e911c.jpg");
		imageUrlList.add("http://g.hiphotos.baidu.com/image/pic/item/b3119313b07eca80131de3e6932397dda1448393.jpg");
		linkUrlArray.add("http://www.baidu.com");
		linkUrlArray.add("http://blog.csdn.net/sample_author/article/details/43486527");
		linkUrlArray.add("http://blog.csdn.net/sample_author/article/details/44648121");
		linkUrlArray.add("http://blog.csdn.net/sample_author/article/details/44619589");
		linkUrlArray.add("http://blog.csdn.net/sample_author/article/details/44648121");
		linkUrlArray.add("http://blog.csdn.net/sample_author/article/details/44619589");

		// 加载BANNER图片
		initBanner(imageUrlList);
		// Runs after initView because it puts the banner layout that initView inflated into a new
		// dialog.
		showDialog();
		// Reverse-geocode results started by setLatLngToAddress come back to
		// onGetReverseGeoCodeResult through this listener.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		return view;

	}

	/**
	 * 控件初始化
	 * @param view
	 */
	private void initView(View view) {
		// Binds every view and builds the time wheels from the current hour and minute. It also
		// inflates the advertising layout with no parent, because that layout becomes dialog
		// content rather than part of the fragment view.
		iv_clock = (ImageView) view.findViewById(R.id.iv_clock);
		tv_jishi = (TextView) view.findViewById(R.id.tv_jishi);
		tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);
		view_line1 = view.findViewById(R.id.view_line1);
		view_line2 = view.findViewById(R.id.view_line2);
		etStartPos = (EditText) view.findViewById(R.id.et_start_position);
		etEndPos = (EditText) view.findViewById(R.id.et_end_position);
		centerMarker = view.findViewById(R.id.iv_center_marker);

		relocMarker = (ImageView) view.findViewById(R.id.iv_reloc);

		btnImmediate = (RelativeLayout) view.findViewById(R.id.btn_immediately);
		btnAppointment = (RelativeLayout) view
				.findViewById(R.id.btn_appointment);
		btnCancel = (Button) view.findViewById(R.id.btn_call_cancel);
		btnCall = (Button) view.findViewById(R.id.btn_call);
		tvSelectTime = (TextView) view.findViewById(R.id.tv_select_time);
		tvDistance = (TextView) view.findViewById(R.id.tv_total_distance);
		tvCost = (TextView) view.findViewById(R.id.tv_total_cost);
		tvConfirmTime = (TextView) view.findViewById(R.id.tv_ok);
		tvCancelTime = (TextView) view.findViewById(R.id.tv_cancel);
		llParams = (LinearLayout) view.findViewById(R.id.ll_params_options);
		llTime = (LinearLayout) view.findViewById(R.id.ll_timerchoose_options);
		llConfirm = (LinearLayout) view.findViewById(R.id.ll_order_confirm);
		llSelectTime = view.findViewById(R.id.ll_select_time);
		llEndBtn=(LinearLayout) view.findViewById(R.id.ll_end_button);

		Date d = new Date();
		// Day index 0 starts the wheels at today's limits. dealTimepicker works out the earliest
		// hour and minute entries from d.
		initDatepicker(0, d.getHours(), d.getMinutes(), view);
		//广告界面设置
		inflater = LayoutInflater.from(getContext());
		// The banner views (mViewFlow, mFlowIndicator) come from this detached layout, so
		// initBanner must run after initView.
		layout = (RelativeLayout) inflater.inflate(R.layout.travel_activity_main_advertising, null);
		iv_close=(ImageView) layout.findViewById(R.id.iv_close);
		mViewFlow = (ViewFlow)layout. findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) layout.findViewById(R.id.viewflowindic);
		// dialogs is only assigned in showDialog, which onCreateView calls after initView, so this
		// listener is registered before the dialog object exists.
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogs.dismiss();

			}
		});

	}
	private CircleFlowIndicator mFlowIndicator;
	private RelativeLayout layout;
	//广告界面弹窗
	private Dialog dialogs;
	/**
	 * Builds the advertising dialog around the banner layout without showing it. It is not
	 * cancelled by outside touches, so the close icon is the way out. The window background is
	 * made transparent so that only the layout's own shapes show.
	 */
	private void showDialog() {
		dialogs = new AlertDialog.Builder(getContext()).create();
		dialogs.setCanceledOnTouchOutside(false);
		dialogs.dismiss();
		dialogs.getWindow().setContentView(layout);
		Window dialogWindow = dialogs.getWindow();//得到dialog所在的window
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);

	}
	//广告界面图片加载
	private void initBanner(ArrayList<String> imageUrlList) {
		mViewFlow.setAdapter(new ImagePagerAdapter(getContext(), imageUrlList,linkUrlArray).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数， 设置临时缓存页数
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(3500);
		mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动定时器
	}

	/**
	 * 按预约的时间
	 *
	 * @param dayVal
	 * @param hourval
	 * @param minsval
	 */
	private String[] days = new String[] { "今天", "明天", "后天" };

	/**
	 * Sets up the day, hour and minute wheels. The day wheel maps index 0, 1 and 2 to the three
	 * labels in days, and that index is later added as a day offset when the appointment is built.
	 * The listeners keep the earliest choosable time in step with the chosen day and hour. The
	 * static WheelView.TEXT_SIZE changes the text size for all wheels at once.
	 */
	private void initDatepicker(int dayVal, int hourval, int minsval, View view) {
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");
		hour.setCyclic(false);

		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setLabel("分");
		mins.setCyclic(false);

		day = (WheelView) view.findViewById(R.id.day);
		day.setAdapter(new EnumerateWheelAdapter(0, 2, days));
		// Starting limits for today. If minsval / 10 + 2 spills past 5, the hour wheel starts one
		// hour later.
		dealTimepicker(hourval, minsval);

		// Picking today re-applies today's limits through dealTimepicker2 using the Date d held by
		// this listener. Any other day opens the full ranges: hours 0..23 and minute positions
		// 0..5.
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			int minsval = mins.getCurrentItem();
			Date d = new Date();

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue == 0) {
					dealTimepicker2(d.getHours(), d.getMinutes());
				} else {
					hour.setAdapter(new NumericWheelAdapter(0, 23));
					mins.setAdapter(new NumericTenWheelAdapter(0, 5));
				}
			}
		};
		// Only matters when today is chosen. Index 0 of the hour wheel is the earliest allowed
		// hour, so its minutes stay limited; any later hour frees the whole minute range.
		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Date d = new Date();
				int minsval = mins.getCurrentItem();
				if (day.getCurrentItem() == 0) {
					if (newValue == 0) {
						dealTimepicker2(d.getHours(), d.getMinutes());
					} else {
						mins.setAdapter(new NumericTenWheelAdapter(0, 5));
					}
				}
			}
		};
		day.addChangingListener(wheelListener_day);
		hour.addChangingListener(wheelListener_hour);
		// Integer division first, so a 1920-pixel-high screen gives 1920 / 140 = 13, then 13 * 4 =
		// 52.
		int textSize = (screenheight /140)*4;
		WheelView.TEXT_SIZE=textSize;
		WheelView.TEXT_SIZE=textSize;
		WheelView.TEXT_SIZE=textSize;
	}

	/**
	 * Works out the earliest appointment slot from a clock time. The minute wheel's start index is
	 * minsval / 10 + 2. At 14:23 that is 4, so minutes start at index 4 and hours at 14. At 14:45
	 * it is 6, which is past 5, so minutes wrap to 6 % 6 = 0 and hours start at 15. At 23:45 the
	 * hour would pass 23, so the hour wheel reopens 0..23, the day wheel moves to tomorrow and the
	 * hour goes to 0.
	 */
	private void dealTimepicker(int hourval, int minsval) {
		if (minsval / 10 + 2 > 5) {
			mins.setAdapter(new NumericTenWheelAdapter((minsval / 10 + 2) % 6,
					5));
			if (hourval + 1 > 23) {
				hour.setAdapter(new NumericWheelAdapter(0, 23));
				day.setCurrentItem(1);
				hour.setCurrentItem(0);
			} else {
				hour.setAdapter(new NumericWheelAdapter(hourval + 1, 23));
			}
		} else {
			mins.setAdapter(new NumericTenWheelAdapter(minsval / 10 + 2, 5));
			hour.setAdapter(new NumericWheelAdapter(hourval, 23));
		}
	}

	/**
	 * Same calculation as dealTimepicker, used by the wheel listeners, except that the wrapped
	 * minute index is taken modulo 5 (at 14:45, 6 % 5 = 1) and, on rolling to the next day, the
	 * hour item is left where it is.
	 */
	private void dealTimepicker2(int hourval, int minsval) {
		if (minsval / 10 + 2 > 5) {
			mins.setAdapter(new NumericTenWheelAdapter((minsval / 10 + 2) % 5,
					5));
			if (hourval + 1 > 23) {
				hour.setAdapter(new NumericWheelAdapter(0, 23));
				day.setCurrentItem(1);
			} else {
				hour.setAdapter(new NumericWheelAdapter(hourval + 1, 23));
			}
		} else {
			mins.setAdapter(new NumericTenWheelAdapter(minsval / 10 + 2, 5));
			hour.setAdapter(new NumericWheelAdapter(hourval, 23));
		}
	}
	// ====================================控件初始化
	// over=========================================================

	/**
	 * 控件监听事件
	 */
	private static Timer mTimer;
	/**
	 * The address fields open a selection activity on ACTION_DOWN rather than taking typed text.
	 * Each onTouch returns false so the EditText still gets the touch as usual. All other controls
	 * go to onClick.
	 */
	private void initViewListener() {
		etStartPos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()
						== MotionEvent.ACTION_UP) {
				} else if (event.getAction()
						== MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getActivity(),
							SelectPositionActivity.class);
					// Type 0 asks for a start point. The result comes back under
					// REQUEST_CODE_START in onActivityResult.
					intent.putExtra("type", 0);
					startActivityForResult(intent, REQUEST_CODE_START);
				}
				return false;
			}
		});
		etEndPos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Both counts come from initOrder. The unpaid list is filled in the same
					// response that sets unpaidOrderCount above zero, so the first entry exists
					// whenever this branch runs after that response.
					if (unpaidOrderCount > 0 && orderCount > 0) {
						Toast.makeText(getContext(), "您存在未支付订单", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(getActivity(),
								OnTravelActivity.class);
						intent.putExtra("orderId", unpaidTabOrderList.get(0)
								.getOrder_id());
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								SelectPositionActivity.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, REQUEST_CODE_END);
					}
				}

				return false;
			}
		});
		btnImmediate.setOnClickListener(this);
		btnAppointment.setOnClickListener(this);
		llSelectTime.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		relocMarker.setOnClickListener(this);
		tvConfirmTime.setOnClickListener(this);
		tvCancelTime.setOnClickListener(this);
	}

	/**
	 * The push client starts only when it is not already open and this fragment has not started it
	 * yet. The flag is copied to LocationApplication so other code can see the client is running.
	 */
	private void initMsgClient() {
		if (!PushClient.isOpen() && !isClientStart) {
			PushClient.start();
			isClientStart = true;
			LocationApplication.isClientStart = true;
		}
	}

	/**
	 * Does nothing unless initOrder has stored at least one running order id. When it has, it
	 * opens the trip screen for the first one.
	 */
	private void gotoTravel() {
		if (LocationApplication.runningOrders != null
				&& LocationApplication.runningOrders.size() > 0) {
			Intent intent = new Intent(getActivity(), OnTravelActivity.class);
			intent.putExtra("orderId",
					LocationApplication.runningOrders.get(0));
			startActivity(intent);
		}
	}

	// 初始化进入
	private Handler mHandler;

	/**
	 * Asks the server for the user's open orders before letting them book. With errorCode 0 it
	 * stores both counts. Unpaid orders disable the call button and show a dialog that cannot be
	 * cancelled and leads to the first unpaid order, and nearby cars are not loaded in that case.
	 * Otherwise any running order ids are saved in LocationApplication, the push client is started
	 * and the user may view the trip; nearby cars are then loaded. JSON errors are caught and
	 * printed, so the earlier counts stay as they were.
	 */
	private void initOrder() {
		//“取消”按钮按下后如果再一次进入此页面可以正常初始化
		if (dialog!= null){
			dialog.dismiss();
		}
		String url = "http://203.0.113.10:8888/rest/api/travel/mobile/getUnfinishedOrderCount";
		VolleyRequestUtil.AddRequestPost(getActivity(),url,"",new HashMap<String,String>(), new VolleyListenerInterface(getActivity()) {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
                    if (result.getInt("errorCode") == 0) {
                        orderCount = result.getJSONObject("data").getInt(
                                "UnfinishedOrderCount");
                        unpaidOrderCount = result.getJSONObject("data").getInt(
                                "unpaidOrderCount");
                        if (unpaidOrderCount > 0) {
                            btnCall.setEnabled(false);
                            unpaidTabOrderList = new Gson()
                                    .fromJson(result.getJSONObject("data")
                                                    .getString("unpaidTabOrderList"),
                                            new TypeToken<ArrayList<OrderInfo>>() {
                                            }.getType());
                            dialog = new AlertDialogUserDefine(getActivity())
                                    .builder()
                                    .setTitle("当前用户存在未支付订单，现在去支付")
                                    .setPositiveButton("确定",
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            OnTravelActivity.class);
                                                    intent.putExtra(
                                                            "orderId",
                                                            unpaidTabOrderList
                                                                    .get(0)
                                                                    .getOrder_id());
                                                    startActivity(intent);
                                                }

                                            })
                                    .setNegativeButton("取消", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setCancelable(false);
                            dialog.show();

                        } else {
                            if (orderCount > 0) {
                                List<String> tabOrderIdList = new Gson().fromJson(
                                        result.getJSONObject("data").getString(
                                                "tabOrderIdList"),
                                        new TypeToken<ArrayList<String>>() {
                                        }.getType());
                                LocationApplication.runningOrders = tabOrderIdList;
                                initMsgClient();
                                new AlertDialogUserDefine(getActivity())
                                        .builder()
                                        .setTitle("当前用户存在未完成的订单，是否查看行程详情")
                                        .setPositiveButton("确定", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                gotoTravel();
                                            }

                                        })
                                        .setNegativeButton("取消", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();

                            }
                            getNearCar();
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
			}
			@Override
			public void onMyError(VolleyError error) {
				ShowToast("当前网络不可用，请检查网络连接");
			}
		});

	}

	/**
	 * 获取附近车辆
	 */
	private void getNearCar() {
		// Loads nearby cars around startLatlng. With no start point yet, it re-posts itself every
		// 2000 ms on a Handler tied to the calling thread's looper until a location or selection
		// fills it in; each call with a null start posts exactly one retry. The request sends
		// longitude, latitude and a distance of "2".
		if(startLatlng == null){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getNearCar();
				}
			}, 2000);
		}else{
			String url = "http://203.0.113.10:8888/rest/api/travel/mobile/getNearCar";
			Map<String, String> params = new HashMap<String, String>();
			params.put("longitude", String.valueOf(startLatlng.longitude));
			params.put("latitude", String.valueOf(startLatlng.latitude));
			params.put("distance", "2");
			VolleyRequestUtil.RequestPost(getActivity(), url, "", params, new VolleyListenerInterface(getActivity()) {
				@Override
				public void onMySuccess(JSONObject result) {
					try {
						if (result.getInt("errorCode") == 0) {
							if(dynamicHintView==null)
								dynamicHintView = new DynamicHintView(
										getContext());
							// The data key is read exactly as "carLIst". clearCarPoints runs
							// before parsing, so the old markers disappear even when the new list
							// is empty.
							String strCars = result.getJSONObject("data").get("carLIst").toString();
							clearCarPoints();
							if (!"[]".equals(strCars)) {
								// Gson turns JSON numbers inside an untyped Map into Double, which
								// is why the direct double casts below work; direction is then
								// narrowed to float for marker rotation.
								List<Map> mlist = new Gson().fromJson(strCars,new TypeToken<ArrayList<Map>>() {}.getType());
								if (mlist.size() > 0) {
									for (Map m:mlist) {
										CarPointInfo c = new CarPointInfo();
										double direction = (double)m.get("direction");
										c.setDirection((float) direction);
										c.setLongitude((double)m.get("longitude"));
										c.setLatitude((double)m.get("latitude"));
										c.setNikename((String)m.get("nikename"));
										c.setUsername((String)m.get("username"));
										carPoints.add(c);
									}
									// An estimated arrival time is taken from the first car in the
									// list to the start point. mSearchCar's own listener receives
									// the result and writes it into the hint view.
									PlanNode driverNode = PlanNode.withLocation(new LatLng(carPoints.get(0).getLatitude(),carPoints.get(0).getLongitude()));
									sNode = PlanNode.withLocation(startLatlng);
									mSearchCar.drivingSearch(new DrivingRoutePlanOption().from(driverNode).to(sNode)
											.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
								} else {
									// With no cars, setTime(-1) is passed to the hint view. The
									// hint window is anchored at the start point with a y offset
									// of -97, the same offset used for every hint window in this
									// file.
									dynamicHintView.setTime(-1);
									mInfoWindow = new InfoWindow(
											dynamicHintView, startLatlng, -97);
									mBaiduMap.showInfoWindow(mInfoWindow);
								}
								drawCarTrack();
							} else {
								dynamicHintView.setTime(-1);
								mInfoWindow = new InfoWindow(
										dynamicHintView, startLatlng, -97);
								mBaiduMap.showInfoWindow(mInfoWindow);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					ShowToast("当前网络不可用，请检查网络连接");
				}
			});
		}
	}

	// 获取百度地图对象
	private BaiduMap mBaiduMap;
	private TextureMapView mMapView = null;
	private Toast mToast;
	private DynamicHintView dynamicHintView;
	private InfoWindow mInfoWindow;
	private LocationService locService;

	/**
	 * Sets up the map view and location updates and creates both route searches. Coordinates are
	 * requested as "bd09ll" so location fixes line up with the map's own coordinates, and device
	 * direction is requested too. The listener is registered before start so the first fix is not
	 * lost. mSearch sends its results to this fragment's onGetDrivingRouteResult; mSearchCar only
	 * feeds the nearby-car arrival time.
	 */
	private void initMap(View view) {
		mMapView = (TextureMapView) view.findViewById(R.id.bmapView);

		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// //这里是地图类型，这里表示的是正常平面地图，另外还有卫星图、实时交通图等等。
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));// 地图缩放状态。19表示的是缩放倍数
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		// 隐藏百度logo图标
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(2);
		// 隐藏比例尺
		mMapView.showScaleControl(false);
		// 不显示旋转
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.setOnMapStatusChangeListener(this);
		// 地图初始化 定位
		locService = LocationApplication.getLocationService();
		LocationClientOption mOption = locService.getDefaultLocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		mOption.setNeedDeviceDirect(true);
		locService.setLocationOption(mOption);
		locService.registerListener(listener);
		locService.start();



		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		//附近车辆路线
		mSearchCar = RoutePlanSearch.newInstance();
		// Only driving results matter here. On success, the first route's duration goes into the
		// hint view, but only while still in select state, so a late answer cannot overwrite the
		// hint once an order is being confirmed.
		mSearchCar.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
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
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
							.show();
				}

				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (result.getRouteLines().size() > 0) {
						RouteLine<DrivingRouteLine.DrivingStep> route = result.getRouteLines()
								.get(0);
						if(state==STATE_SELECT)
						dynamicHintView.setTime(route.getDuration());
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

	//画车
	private void drawCarTrack() {
		for (int i = 0; i < carPoints.size(); i++) {
			CarPointInfo car = carPoints.get(i);
			if (car.getOverlay() != null) {
				car.getOverlay().remove();
			}
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.car_ico);
			OverlayOptions option = new MarkerOptions()
					.position(new LatLng(car.getLatitude(), car.getLongitude()))
					.rotate(car.getDirection()).icon(bitmap);
			car.setOverlay(mBaiduMap.addOverlay(option));

			if (!firstGetDriver) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(new LatLng(car.getLatitude(), car
								.getLongitude())));
				firstGetDriver = true;
			}
		}
	}

	//清除车辆
	private void clearCarPoints() {
		for (int i = 0; i < carPoints.size(); i++) {
			CarPointInfo car = carPoints.get(i);
			if (car.getOverlay() != null) {
				car.getOverlay().remove();
				car.setOverlay(null);
			}
		}
		carPoints.clear();
	}

	/**
	 * locOverlay and startOverlay are set back to null in resetMap. startOverlay is the
	 * start-point marker, created or moved by reSelectStart, makeOrder and
	 * onMapStatusChangeFinish.
	 */
	private Overlay locOverlay, startOverlay;

	/**
	 * Filled by initOrder only when the server reports unpaid orders. Its first entry is the order
	 * the user is sent to pay.
	 */
	private List<OrderInfo> unpaidTabOrderList;
	private int orderCount = 0;
	private int unpaidOrderCount = 0;
	/**
	 * The unpaid-order prompt from initOrder, kept so that the next initOrder can dismiss it.
	 */
	private AlertDialogUserDefine dialog;

	// 生命周期
	@Override
	public void onDestroy() {
         super.onDestroy();
		// Unregisters before stopping, so no fix can reach a listener whose views are being torn
		// down. The track service is stopped with the same intent that started it.
		locService.unregisterListener(listener); //注销掉监听
		locService.stop(); //停止定位服务
		mMapView.onDestroy();
		getActivity().stopService(traceSerIntent);
	}



	@Override
	public void onResume() {
		super.onResume();
		btnCall.setEnabled(true);
		mMapView.onResume();
		if (!ConstantCache.isRentalFragmentShow) {
			if(hasResult){
				resetMap();
			}else{
				initOrder();
			}
		}
		Log.e("isRentalFragmentShow", "isRentalFragmentShow!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * Starts as true so the first resume resets the map. onPause clears it, and onActivityResult
	 * sets it again for results that should reset the screen.
	 */
	private boolean hasResult = true;

	/**
	 * Puts the screen back into a fresh booking: select state, no banned drivers, every overlay
	 * and the hint window removed, immediate mode chosen and the end field empty. When a location
	 * and its address are known, the start goes back to the current position and nearby cars
	 * reload. The hint window is shown after a 1000 ms delay. initOrder runs last to check for
	 * open orders again.
	 */
	private void resetMap() {
		btnCall.setEnabled(true);
		failDriverIds="";
		state = STATE_SELECT;
		// Clearing the map removes all overlays, so every stored overlay reference is set to null
		// next; leaving a reference behind would point at a marker that no longer exists.
		mBaiduMap.clear();
		locOverlay = null;
		routeOverlay = null;
		startOverlay = null;
		dynamicHintView = null;
		mInfoWindow = null;
		centerMarker.setVisibility(View.VISIBLE);
		if (centerAddress != null && locationLatlng != null) {
			etStartPos.setText(centerAddress);
			startLatlng = locationLatlng;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(locationLatlng));
			if (dynamicHintView == null)
				dynamicHintView = new DynamicHintView(getContext());
			dynamicHintView.setCurrentaddresstext(centerAddress);
			mInfoWindow = new InfoWindow(dynamicHintView, locationLatlng, -97);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {// post runable UI线程
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
			}, 1000);
			getNearCar();
		}
		hideAllView();
		llParams.setVisibility(View.VISIBLE);
		etEndPos.setText("");
		isAppoint = false;
		tv_jishi.setTextColor(getResources().getColor(R.color.black));
		view_line1.setVisibility(View.VISIBLE);
		tv_yuyue.setTextColor(getResources().getColor(R.color.dark_gray));
		view_line2.setVisibility(View.GONE);
		llSelectTime.setVisibility(View.GONE);
		initOrder();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		hasResult = false;
	}


	/**
	 * False means ride now, true means an appointment. searchCar reads it to choose between
	 * opening the trip screen and creating an appointment order.
	 */
	protected boolean isAppoint = false;//立即用车和预约用车

	/**
	 * Handles every clickable control by id; the separate if blocks act like a switch because each
	 * view has one id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_immediately) {
			isAppoint = false;
			tv_yuyue.setTextColor(getResources().getColor(R.color.dark_gray));
			tv_jishi.setTextColor(getResources().getColor(R.color.black));
			view_line1.setVisibility(View.VISIBLE);
			view_line2.setVisibility(View.GONE);
			llSelectTime.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.btn_appointment) {
			isAppoint = true;
			tv_yuyue.setTextColor(getResources().getColor(R.color.black));
			tv_jishi.setTextColor(getResources().getColor(R.color.dark_gray));
			view_line1.setVisibility(View.GONE);
			view_line2.setVisibility(View.VISIBLE);
			llSelectTime.setVisibility(View.VISIBLE);
		}

		// Opening the time panel first recomputes the earliest slot from the current time, so the
		// wheels never offer a time already past when the panel opens.
		if (v.getId() == R.id.ll_select_time) {
			hideAllView();
			Date d = new Date();
			dealTimepicker(d.getHours(), d.getMinutes());
			llTime.setVisibility(View.VISIBLE);
		}
		// Cancelling the confirm step removes the route, returns to the current location at zoom
		// 19 and goes back to select state with the end field emptied.
		if (v.getId() == R.id.btn_call_cancel) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				returnCurrentPosition();
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
				routeOverlay = null;
			}
			state = STATE_SELECT;
			hideAllView();
			etEndPos.setText("");
			llParams.setVisibility(View.VISIBLE);
		}

		// For a logged-in user the button is disabled at once so repeat taps cannot send a second
		// request; the paths that fail or return early enable it again. Without a uid the login
		// dialog opens instead, with resize mode set so the keyboard does not cover it.
		if (v.getId() == R.id.btn_call) {
			if (LocationApplication.uid != null) {
				btnCall.setEnabled(false);
				searchCar();
			} else {
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				showAlertdialog();
			}

		}
		if (v.getId() == R.id.iv_reloc) {

			returnCurrentPosition();
		}
		// Confirms the wheel choice. The calendar keeps today's date with the chosen hour and
		// minute. For today the slot must be more than 10 * 60 * 1000 = 600000 ms ahead of now.
		// Text is built as the day label, a space, and hours and minutes padded to two digits, so
		// day 1 at 9:05 shows as the second label followed by " 09:05". When both addresses are
		// filled, the route is planned straight away.
		if (v.getId() == R.id.tv_ok) {
			int hourval = Integer.valueOf(hour.getAdapter().getItem(
					hour.getCurrentItem()));
			int minsval = Integer.valueOf(mins.getAdapter().getItem(
					mins.getCurrentItem()));
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourval);
			calendar.set(Calendar.MINUTE, minsval);
			if (day.getCurrentItem() == 0) {
				if (calendar.getTime().getTime() <= System
						.currentTimeMillis() + 10 * 60 * 1000) {
					ShowToast("预约时间应晚于当前时间10分钟后");
					return;
				}
			}
			String str_time = days[day.getCurrentItem()] + " " + hourval;
			if(hourval<10){
				str_time = days[day.getCurrentItem()] + " 0" + hourval;
			}
			str_time += ":";
			if (minsval < 10)
				str_time += "0" + minsval;
			else
				str_time += minsval;
			iv_clock.setVisibility(View.VISIBLE);
			tvSelectTime.setText(str_time);
			hideAllView();
			llParams.setVisibility(View.VISIBLE);
			if (!etStartPos.getText().toString().equals("")
					&& !etEndPos.getText().toString().equals(""))
				makeOrder();
		}
		if (v.getId() == R.id.tv_cancel) {
			hideAllView();
			llParams.setVisibility(View.VISIBLE);
		}
	}
	private Button btn_loginnext;
	private EditText et_userphonenum;
	private Dialog dialog2,loginDialog;
	String Vcode;
	/**
	 * Mirrors the agreement tick: 1 means ticked and the next button enabled, 0 means unticked and
	 * the button greyed out.
	 */
	int isconsent = 1;//1代表选中，0代表未选中

	//登录
	private void showAlertdialog() {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.travel_view_loginalertdialog, null);
		btn_loginnext = (Button) layout.findViewById(R.id.btn_loginnext);
		btn_loginnext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		final ImageView iv_agreement = (ImageView) layout.findViewById(R.id.iv_agreement);
		iv_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isconsent == 1) {
					iv_agreement.setImageResource(R.mipmap.unagreement);
					btn_loginnext.setEnabled(false);
					btn_loginnext.setBackgroundResource(R.drawable.radius_light_gray_bg);
					isconsent = 0;
				} else{
					iv_agreement.setImageResource(R.mipmap.paychoose);
					btn_loginnext.setEnabled(true);
					btn_loginnext.setBackgroundResource(R.drawable.radius_light_blue_bg);
					isconsent = 1;
				}
			}
		});
		final ImageView iv_deletephonenum = (ImageView) layout.findViewById(R.id.iv_deletephonenum);
		iv_deletephonenum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_userphonenum.setText("");
			}
		});
		et_userphonenum = (EditText) layout.findViewById(R.id.et_userphonenum);
		et_userphonenum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_userphonenum.getText().toString().length() > 0)
					iv_deletephonenum.setVisibility(View.VISIBLE);
				else
					iv_deletephonenum.setVisibility(View.GONE);
			}
		});
		tv_loginalertagreement = (TextView) layout.findViewById(R.id.tv_loginalertagreement);
		tv_loginalertagreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ImageView iv_closelogin = (ImageView) layout.findViewById(R.id.iv_closelogin);
		iv_closelogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				loginDialog.dismiss();
			}
		});
		loginDialog = new AlertDialog.Builder(getContext()).create();
		loginDialog.setCanceledOnTouchOutside(true);
		loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		loginDialog.show();
		loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		loginDialog.getWindow().setContentView(layout);
		Window dialogWindow = loginDialog.getWindow();// 得到dialog所在的window
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);

	}
//验证码设定
	private void showGetCodeAlertdialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.travel_view_getcodealertdialog, null);
		verificationCodeInput = (VerificationCodeInput) layout.findViewById(R.id.verificationCodeInput);
		pb_progressbarload = (ProgressBar) layout.findViewById(R.id.pb_progressbarload);
		TextView tv_userphonenum = (TextView) layout.findViewById(R.id.tv_userphonenum);
		tv_userphonenum.setText(phonenumber);
		tv_getcodemiao = (TextView) layout.findViewById(R.id.tv_getcodemiao);
		tv_getcodemiao.setEnabled(false);
		tv_getcodemiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is disabled again right after the request so that the running
				// countdown is the only thing that can enable it again.
				getCode();
				tv_getcodemiao.setEnabled(false);
			}
		});
		ImageView iv_closealert = (ImageView) layout.findViewById(R.id.iv_closealert);
		iv_closealert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dialog2.dismiss();
			}
		});
		verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
			@Override
			public void onComplete(String content) {
				if(content != null ||!content.contains("") ){
					Vcode = content;
					verificationCodeInput.setVisibility(View.GONE);
					pb_progressbarload.setVisibility(View.VISIBLE);
					Login();
				}
			}
		});
		dialog2 = new AlertDialog.Builder(getContext(),R.style.NoExitAnimDialog).create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.show();
		dialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog2.getWindow().setContentView(layout);
		Window dialogWindow = dialog2.getWindow();// 得到dialog所在的window
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		loginDialog.dismiss();
		getCode();

	}

	private String phonenumber;

	/**
	 * Checks the phone field before going on: an empty field or non-numeric text shows a toast and
	 * stops. A valid number is kept in phonenumber for getCode and Login.
	 */
	private void attemptLogin() {

		if (et_userphonenum != null) {
			if (TextUtils.isEmpty(et_userphonenum.getText().toString())) {
				ShowToast(getString(R.string.input_phone));
			} else if (!StringUtil.isNumeric(et_userphonenum.getText()
					.toString())) {
				ShowToast(getString(R.string.error_invalid_tel));
			} else {
				phonenumber = et_userphonenum.getText().toString();
				showGetCodeAlertdialog();
			}
		}
	}

	/**
	 * Starts the resend countdown by posting oneSecondThread to the "count" thread, then requests
	 * a code for the phone number. The number is encrypted with the AES helper from its UTF-8
	 * bytes. If encoding fails, the map is sent without a username. A non-zero errorCode shows a
	 * toast; network errors are ignored.
	 */
	private void getCode() {
		final	String	tel = phonenumber;
		//获取验证码
		final String url="https://203.0.113.10:8888/rest/api/travel/mobileUser/getVCode";
		mHandler.post(oneSecondThread);
		HashMap<String, String> map = new HashMap<>();
		try {
			AES secretAes = new AES();
			map.put("username", secretAes.encrypt(tel.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		terminateCount = false;
		VolleyRequestUtil.RequestPost(getContext(),url,"",map,new VolleyListenerInterface(getContext()) {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
					if (result.getInt("errorCode") == 0) {
					} else {
						ShowToast("验证码取得失败");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
			}
		});

	}
	//登录
	private void Login() {
		//用户登录
		final String	url="https://203.0.113.10:8888/rest/api/travel/mobileUser/login";
		HashMap<String, String> map = new HashMap<>();
		try {
			AES secretAes = new AES();
			map.put("username", secretAes.encrypt(phonenumber.getBytes("UTF-8")));
			map.put("vcode", secretAes.encrypt(Vcode.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VolleyRequestUtil.RequestPost(getContext(),url,"",map,new VolleyListenerInterface(getContext()) {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
					if (result.getInt("errorCode") == 0) {
						String mobileToken = result.getString("mobileToken");
						String uid = result.getJSONObject("data").getString("uid");
						LocationApplication.setUserInfo(phonenumber, uid, "",
								"");
						dialog2.dismiss();
					} else {
						ShowToast(result.getString("message"));
						verificationCodeInput.setVisibility(View.VISIBLE);
						pb_progressbarload.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}catch (Exception e){
					e.printStackTrace();
					verificationCodeInput.setVisibility(View.VISIBLE);
					pb_progressbarload.setVisibility(View.GONE);
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				verificationCodeInput.setVisibility(View.VISIBLE);
				pb_progressbarload.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	// 返回现在位置
	private void returnCurrentPosition() {

		if (locationLatlng != null) {
			etStartPos.setText(centerAddress);
			startLatlng = locationLatlng;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(locationLatlng));

			if (dynamicHintView == null)
				dynamicHintView = new DynamicHintView(getContext());
			dynamicHintView.setCurrentaddresstext(centerAddress);
			if (mInfoWindow != null)
				mBaiduMap.hideInfoWindow();
			mInfoWindow = new InfoWindow(dynamicHintView, locationLatlng, -97);
			mBaiduMap.showInfoWindow(mInfoWindow);

			getNearCar();
		}
	}

	/**
	 * 定位结果回调
	 *
	 */
	private LatLng locationLatlng;
	private String centerAddress;
	/**
	 * Accepts only fixes whose type is 161 or 66 and stores their city in
	 * AppConstant.CURRENT_CITY. The location then travels in a Bundle under "loc" to locHandler,
	 * which does the view work on the looper of the thread that created the fragment.
	 */
	BDLocationListener listener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location
					&& (location.getLocType() == 161 || location.getLocType() == 66)) {
				AppConstant.CURRENT_CITY = location.getCity();
				// 使用百度经緯度进行采集
				Message locMsg = locHandler.obtainMessage();
				Bundle locData;
				locData = new Bundle();
				if (locData != null) {
					locData.putParcelable("loc", location);
					locMsg.setData(locData);
					locHandler.sendMessage(locMsg);
				}
			}
		}
	};

	/*
	 * 处理定位结果，更新当前位置、起点地址和信息窗
	 */
	private Handler locHandler = new Handler() {
		// Records each fix as the current position and address. After the first fix, once the user
		// has picked a start (isSelected), later fixes stop here and no longer move the start.
		// Before confirm, the map follows the fix. In select state, a fix that differs from the
		// start point moves the hint window and reloads cars. The start text and startLatlng then
		// follow the fix, and isFirstLocation marks that one fix has been handled. Exceptions are
		// caught and printed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				if (!isStarted) {
					BDLocation location = msg.getData().getParcelable("loc");
					if (null != location) {
						LatLng point = null;
						point = new LatLng(location.getLatitude(),
								location.getLongitude());
						locationLatlng = point;
						centerAddress = location.getAddrStr();

						System.out.println("BDLocationListener onReceiveLocation: Direction ="
								+ location.getDirection());

						if (isFirstLocation && isSelected) {
							return;
						}

						if (state < STATE_CONFIRM)
							mBaiduMap.setMapStatus(MapStatusUpdateFactory
									.newLatLng(point));

						if (startLatlng == null
								|| (point.latitude != startLatlng.latitude || point.longitude != startLatlng.longitude)) {
							if (state == STATE_SELECT) {
								if (dynamicHintView == null) {
									dynamicHintView = new DynamicHintView(
											getContext());
								}
								if (mInfoWindow != null)
									mBaiduMap.hideInfoWindow();
								mInfoWindow = new InfoWindow(dynamicHintView,
										point, -97);
								mBaiduMap.showInfoWindow(mInfoWindow);
								getNearCar();
							}
						}
						etStartPos.setText(location.getAddrStr());
						dynamicHintView.setCurrentaddresstext(location
								.getAddrStr());

						startLatlng = locationLatlng;
						isFirstLocation = true;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		};
	};

	private Intent traceSerIntent;
	/**
	 * mSearch plans the trip from start to end; mSearchCar only times the nearest car's drive to
	 * the start point.
	 */
	private RoutePlanSearch mSearch = null, mSearchCar = null; // 搜索模块
	private LatLng startLatlng, endLatlng;
	/**
	 * Request codes tell onActivityResult which screen returned. REQUEST_CODE_CALL_IMMEDIATE
	 * carries the trip-screen results that may name a driver who declined.
	 */
	private final int REQUEST_CODE_START = 1234, REQUEST_CODE_END = 1235,
			REQUEST_CODE_TIME = 1236, REQUEST_CODE_CALL_IMMEDIATE = 1239;
	protected final int REQUEST_CODE_CANCEL = 1237, REQUEST_CODE_CALL = 1238;
	protected GeoCoder geoCoder;

	/**
	 * Runs for every returning screen. For a logged-in user it first re-checks open orders: unpaid
	 * or running orders send the user to the trip screen and stop here. Then it applies the
	 * result: a start or end point, a cancel message, or the outcome of an immediate call.
	 * hasResult ends up false only after a point was picked, so the next onResume keeps the
	 * half-built order; other OK results, and non-OK ones, reset the map. Once a point is picked
	 * and both addresses are present, the route is planned.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent result_view) {
		try {
			super.onActivityResult(requestCode, resultCode, result_view);
			if (LocationApplication.uid != null) {
				btnCall.setEnabled(false);
				if (unpaidOrderCount > 0 && orderCount > 0) {
					Toast.makeText(getContext(), "您存在未支付订单",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							OnTravelActivity.class);
					intent.putExtra("orderId",
							unpaidTabOrderList.get(0).getOrder_id());
					startActivity(intent);
					return;
				}

				if (orderCount > 0) {
					Toast.makeText(getContext(), "您存在未完成的订单",
							Toast.LENGTH_SHORT).show();
					gotoTravel();
					return;
				}
			}

			//直接用车界面；司机拒单时保留起终点，供重新发单
			if (requestCode == REQUEST_CODE_CALL_IMMEDIATE && resultCode ==Activity.RESULT_OK
					&& (result_view == null || result_view.getStringExtra("failDriverId") == null)) {

				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
					returnCurrentPosition();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(19));
					routeOverlay = null;
				}
				state = STATE_SELECT;
				hideAllView();
				etEndPos.setText("");
				llParams.setVisibility(View.VISIBLE);
			}

			hasResult = true;
			boolean fromSelPos = false;
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == REQUEST_CODE_START) {
					String position = result_view.getExtras().getString(
							"position");
					startLatlng = new LatLng(result_view.getExtras().getDouble(
							"latitude"), result_view.getExtras().getDouble(
							"longitude"));
					etStartPos.setText(position);
					if (dynamicHintView == null)
						dynamicHintView = new DynamicHintView(getContext());
					dynamicHintView.setCurrentaddresstext(position);
					fromSelPos = true;
					reSelectStart();
				} else if (requestCode == REQUEST_CODE_END) {
					endLatlng = new LatLng(result_view.getExtras().getDouble(
							"latitude"), result_view.getExtras().getDouble(
							"longitude"));
					String position = result_view.getExtras().getString(
							"position");
					etEndPos.setText(position);
					fromSelPos = true;
				} else if (REQUEST_CODE_CANCEL == requestCode) {
					// The driver is the one parsed in getDriverSuccess, so a cancel result assumes
					// an immediate order was assigned to a driver earlier.
					OrderCancelMsg msg = new OrderCancelMsg();
					msg.setFromUser(driver.getUsername());
					msg.setReason(result_view.getExtras().getString("reason"));
					msg.setCu_phone(LocationApplication.username);
					msg.setNickname(LocationApplication.nickname);
					msg.setStartAdd(etStartPos.getText().toString());
					msg.setEndAdd(etEndPos.getText().toString());
					msg.setTime(System.currentTimeMillis());
					PushClient.orderCancel(msg);
				}

				hasResult = !fromSelPos;
				if (REQUEST_CODE_CALL_IMMEDIATE == requestCode) {
					// A non-zero SetFlg means reset on resume. Otherwise a declined driver id is
					// appended with a trailing comma, so "a," followed by "b" becomes "a,b,". That
					// list is later sent as banDriverId to skip those drivers when the order is
					// sent again, and the user chooses between sending again (searchCar) and
					// starting over (resetMap).
					int intExtra = result_view.getIntExtra("SetFlg", 0);
					if (intExtra!= 0){
						hasResult = true;
					} else {
						if (result_view.getStringExtra("failDriverId")!=null){
							hideAllView();
							hasResult = false;
							failDriverIds += result_view.getStringExtra("failDriverId")+",";
							new AlertDialogUserDefine(getContext()).builder().setTitle("司机当前正忙，是否重新发单")
									.setPositiveButton("确定", new OnClickListener() {
										@Override
										public void onClick(View v) {
											searchCar();
										}
									}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									resetMap();
								}
							}).show();
						}
					}
				}

				if (fromSelPos)
					if (!etStartPos.getText().toString().equals("")
							&& !etEndPos.getText().toString().equals(""))
						if (isAppoint && tvSelectTime.getText().toString()
								.equals(getString(R.string.select_time))) {
							ShowToast(getString(R.string.select_time));
						} else
							makeOrder();
			}
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Fixes the start point chosen in the selection screen. isSelected makes later location fixes
	 * stop short of moving it. The start marker is created once and then only moved; the cast
	 * works because an overlay added from MarkerOptions is a Marker. The map and hint window are
	 * recentred and nearby cars reloaded.
	 */
	private void reSelectStart() {
		isSelected = true;
		centerMarker.setVisibility(View.GONE);
		if (startOverlay == null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.ico_loc3);
			OverlayOptions option = new MarkerOptions().position(startLatlng)
					.icon(bitmap);
			startOverlay = mBaiduMap.addOverlay(option);
		} else {
			((Marker) startOverlay).setPosition(startLatlng);
		}

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(startLatlng));

		if (dynamicHintView == null)
			dynamicHintView = new DynamicHintView(getContext());
		if (mInfoWindow != null)
			mBaiduMap.hideInfoWindow();
		mInfoWindow = new InfoWindow(dynamicHintView, startLatlng, -97);
		mBaiduMap.showInfoWindow(mInfoWindow);

		getNearCar();
	}

	/**
	 * route is the first driving line from the last successful mSearch result. searchCar,
	 * getExpPrice, createOrder and createDispatchOrder read its distance and duration.
	 */
	private RouteLine route = null;
	private OverlayManager routeOverlay = null;
	private DrivingRouteResult nowResultdrive = null;
	/**
	 * isFirstLocation and isSelected together make locHandler stop moving the start point once a
	 * fix has been handled and the user has picked a start.
	 */
	private boolean isFirstLocation = false, isSelected = false;
	private Boolean timerDisable = false;

	/**
	 * 隐藏所有的覆盖物
	 */
	private void hideAllView() {
		llTime.setVisibility(View.GONE);
		llConfirm.setVisibility(View.GONE);
		llParams.setVisibility(View.GONE);
		llEndBtn.setVisibility(View.GONE);
		mBaiduMap.hideInfoWindow();
	}

	/**
	 * Moves into the confirm step. The start marker is placed, state becomes STATE_CONFIRM so
	 * drags and fixes stop moving the start, and the confirm panel is shown. A driving search is
	 * then started, and its result arrives in onGetDrivingRouteResult.
	 */
	private void makeOrder() {
		centerMarker.setVisibility(View.GONE);
		if (startOverlay == null) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.ico_loc3);
			OverlayOptions option = new MarkerOptions().position(startLatlng)
					.icon(bitmap);
			startOverlay = mBaiduMap.addOverlay(option);
		} else {
			((Marker) startOverlay).setPosition(startLatlng);
		}

		state = STATE_CONFIRM;
		mBaiduMap.hideInfoWindow();
		hideAllView();
		llConfirm.setVisibility(View.VISIBLE);

		String startNodeStr = etStartPos.getText().toString();
		String endNodeStr = etEndPos.getText().toString();
		// When a coordinate is missing, the node falls back to a fixed city name combined with the
		// address text typed in the field.
		PlanNode stNode = startLatlng != null ? PlanNode.withLocation(startLatlng) : PlanNode.withCityNameAndPlaceName("天津", startNodeStr);
		sNode = stNode;
		PlanNode enNode = endLatlng != null ? PlanNode.withLocation(endLatlng) : PlanNode.withCityNameAndPlaceName("天津", endNodeStr);
		eNode = enNode;
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));


	}


	/**
	 * 搜寻车辆
	 */
	private void searchCar() {
		TrackService.traceType = 0;
		String selectTime = tvSelectTime.getText().toString();
		if (isAppoint && selectTime.equals(getString(R.string.select_time))) {
			btnCall.setEnabled(true);
			ShowToast(getString(R.string.select_time));
		} else {
			if (!isAppoint) {
				// Kept for createDispatchOrder, which stops retrying once more than 6000 ms have
				// passed since this moment.
				startTimestamp = System.currentTimeMillis();//取当前时间戳
				String startNodeStr = etStartPos.getText().toString();
				String endNodeStr = etEndPos.getText().toString();
				Intent intent = new Intent(getActivity(),
						OnTravelActivity.class);
				intent.putExtra("start_poinit", startNodeStr);
				intent.putExtra("end_point", endNodeStr);
				intent.putExtra("start_poinit_location_lat",
						startLatlng.latitude);
				intent.putExtra("start_poinit_location_lon",
						startLatlng.longitude);
				intent.putExtra("end_point_location_lat", endLatlng.latitude);
				intent.putExtra("end_point_location_lon", endLatlng.longitude);
				intent.putExtra("exp_mileage", String.valueOf(route.getDistance()));
				intent.putExtra("exp_time",
						String.valueOf(route.getDuration()));
                intent.putExtra("nickName",LocationApplication.nickname);
                intent.putExtra("failDriverId", failDriverIds);
                startActivityForResult(intent, REQUEST_CODE_CALL_IMMEDIATE);
			} else {
				int hourval = Integer.valueOf(hour.getAdapter().getItem(
						hour.getCurrentItem()));
				int minsval = Integer.valueOf(mins.getAdapter().getItem(
						mins.getCurrentItem()));
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourval);
				calendar.set(Calendar.MINUTE, minsval);
				if (day.getCurrentItem() == 0) {
					if (calendar.getTime().getTime() <= System
							.currentTimeMillis() + 10 * 60 * 1000) {
						btnCall.setEnabled(true);
						ShowToast("预约时间应晚于当前时间10分钟后");
						return;
					}
				}
                createOrder();
            }
            state = STATE_SEARCH;
        }
    }

    private long startTimestamp;

	/**
	 * sNode is set both by makeOrder and by getNearCar's arrival-time search; eNode only by
	 * makeOrder.
	 */
	private PlanNode sNode = null;
	private PlanNode eNode = null;
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

	}

	/**
	 * Result of the start-to-end search. On failure the parameter panel returns and a toast is
	 * shown. On success the first route replaces any earlier route overlay and also handles marker
	 * taps. The map zooms to show the whole route, the distance is written through getDistance,
	 * and the price request follows.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {



		if ((result == null || result.error != SearchResult.ERRORNO.NO_ERROR) ) {
			hideAllView();
			llParams.setVisibility(View.VISIBLE);
			Toast.makeText(getContext(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}

		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.getRouteLines().size() > 0) {
				nowResultdrive = result;
				route = result.getRouteLines().get(0);
				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
					routeOverlay = null;
				}
				routeOverlay = overlay;

				mBaiduMap.setOnMarkerClickListener(overlay);
				// 获取结果层
				overlay.setData(result
						.getRouteLines().get(0));

				// 在地图上绘制DrivingRouteOverlay
				overlay.addToMap();
				overlay.zoomToSpan();
				tvDistance.setText("共计" + getDistance(route.getDistance()));
				getExpPrice();
			}
		}
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

	}


	// 地图状态改变相关接口
	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
		// onMapStatusChangeStart 移动开始
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
		// onMapStatusChangeStart 移动开始
	}

	/**
	 * While a drag is in progress in select state, the fixed centre pin stands in for the start
	 * marker, which is removed.
	 */
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

		// onMapStatusChangeStart 移动中
		if (state == STATE_SELECT) {
			centerMarker.setVisibility(View.VISIBLE);
			if (startOverlay != null)
				startOverlay.remove();
		}
	}

	/**
	 * When a drag ends in select state, the point under the centre of the pin becomes the start: x
	 * is left plus half the width, and y is bottom minus half the height. A pin at left 500, width
	 * 40, bottom 960, height 60 gives (520, 930). Nearby cars are requested before
	 * mBaiduMap.clear(), but their markers are added later by the asynchronous response and so
	 * survive the clear. A new start marker is then added and the address is looked up.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		if (state == STATE_SELECT) {
			isSelected = true;
			int y = centerMarker.getBottom() - centerMarker.getHeight() / 2;
			int x = centerMarker.getLeft() + centerMarker.getWidth() / 2;
			centerMarker.setVisibility(View.GONE);
			Point point = new Point(x, y);
			LatLng latLng = mBaiduMap.getProjection().fromScreenLocation(point);
			startLatlng = latLng;
			getNearCar();

			mBaiduMap.clear();
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.ico_loc3);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(
					bitmap);
			startOverlay = mBaiduMap.addOverlay(option);
			setLatLngToAddress(startLatlng);

		}
	}

	/**
	 * 坐标转地址
	 *
	 * @param locationLatlng
	 */
	private void setLatLngToAddress(LatLng locationLatlng) {
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(locationLatlng);
		geoCoder.reverseGeoCode(op);

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

    // 反向地理位置的结果
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Uses the first nearby point-of-interest name when it is non-null and not empty, and
        // falls back to the full address otherwise. The hint window is anchored at the coordinate
        // returned with the result.
        String address = result.getAddress();
        if (result.getPoiList() != null
                && result.getPoiList().size() > 0
                && result.getPoiList().get(0).name != null
                && !"".equals(result.getPoiList().get(0).name))
            address = result.getPoiList().get(0).name;
        etStartPos.setText(address);
        LatLng latLng1 = result.getLocation();
        if (dynamicHintView == null)
            dynamicHintView = new DynamicHintView(getActivity());
        dynamicHintView.setCurrentaddresstext(address);
        if (mInfoWindow != null)
            mBaiduMap.hideInfoWindow();
        mInfoWindow = new InfoWindow(dynamicHintView, latLng1, -97);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

	/**
	 * Asks the server for a price from the current route's distance and duration. NumberFormat
	 * keeps at most one fraction digit, so a totalCost of 12.36 shows as 12.4 between the currency
	 * sign and the unit; grouping and separators follow the default locale.
	 */
	private void getExpPrice() {

		String url = "http://203.0.113.10:8888/rest/api/travel/mobile/getCost";
		Map<String, String> params = new HashMap<String, String>();
		params.put("exp_mileage", String.valueOf(route.getDistance()));
		params.put("exp_time", String.valueOf(route.getDuration()));
		VolleyRequestUtil.RequestPost(getContext(), url, "",
				params, new VolleyListenerInterface(getContext()) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
							if (result.getInt("errorCode") == 0) {


								double cost = result.getJSONObject("data")
										.getDouble("totalCost");
								NumberFormat nf = NumberFormat.getInstance();
								nf.setMaximumFractionDigits(1);
								tvCost.setText("￥" + nf.format(cost) + "元");

							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ShowToast("当前网络不可用，请检查网络连接");
					}
				});
	}

	/**
	 * Gives the drawn route the app's line colour and its own start, end and step icons instead of
	 * the overlay's defaults.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			return getResources().getColor(R.color.blue_title);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
		}

		@Override
		public BitmapDescriptor getNodeMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
		}
	}

	/**
	 * Below 1000 the value is shown in metres, and a distance of 0 is shown as "100米". From 1000
	 * up, integer division drops the remainder, so 2500 shows as "2公里".
	 */
	public static String getDistance(int distance) {
		String dist = "";
		if (distance == 0) {
			dist = "100米";
		} else if (distance < 1000) {
			dist = distance + "米";
		} else {
			dist = (distance / 1000) + "公里";
		}
		return dist;
	}

	/**
	 * A duration of 0 is shown as "20秒" and anything below 60 in seconds. From 60 up the result is
	 * whole minutes by integer division, so 150 gives "2分" and 3725 gives "62分".
	 */
	public static String getDuration(int duration) {
		String dura = "";
		if (duration == 0) {
			dura = "20秒";
		} else if (duration < 60) {
			dura = duration + "秒";
		} else if (duration < 60 * 60) {
			dura = Math.round(duration / 60) + "分";
		} else {
			dura = Math.round(duration / 60) + "分";
		}
		return dura;
	}

	/**
	 * Handles a created appointment. It stores orderId, shows the expected amount and starts the
	 * push client if needed. An OrderMsg carrying both addresses, the coordinates that are set and
	 * the appointment time from the calendar field is pushed; that field is set in createOrder, so
	 * this method needs createOrder to have run first. A broadcast of type ORDER with an empty
	 * serialised OrderMsg then goes out, and the trip screen opens under REQUEST_CODE_CALL.
	 */
	private void getOrderSuccess(JSONObject data) throws Exception {
		orderId =data.getString("orderId");
		double amount = data.getDouble("exp_amount");
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);

		String startNodeStr = etStartPos.getText().toString();
		String endNodeStr;
		endNodeStr = etEndPos.getText().toString();

		initMsgClient();
		tvCost.setText("￥" + nf.format(amount) + "元");
		OrderMsg orderMsg = new OrderMsg();
		orderMsg.setStartAdd(startNodeStr);
		orderMsg.setEndAdd(endNodeStr);
		orderMsg.setOrderId(orderId);
		orderMsg.setCu_phone(LocationApplication.username);
		orderMsg.setNickname(LocationApplication.nickname);
		orderMsg.setTime(calendar.getTime().getTime());
		orderMsg.setAmount(data.getDouble("exp_amount"));

		if (startLatlng != null) {
			orderMsg.setStartLatitude(startLatlng.latitude);
			orderMsg.setStartLongitude(startLatlng.longitude);
		}
		if (endLatlng != null) {
			orderMsg.setEndLatitude(endLatlng.latitude);
			orderMsg.setEndLongitude(endLatlng.longitude);
		}
		PushClient.orderSend(orderMsg);

		Intent intent = new Intent(getActivity(), OnTravelActivity.class);
		intent.putExtra("orderId", orderId);
		Intent intentB = new Intent(AppConstant.SERVICE_RECEIVER);
		Bundle bundle_ = new Bundle();
		bundle_.putSerializable("type", MsgType.ORDER);
		intentB.putExtras(bundle_);
		String baseMsg = new Gson().toJson(new OrderMsg());
		intentB.putExtra("baseMsg", baseMsg);
		getActivity().sendBroadcast(intentB);
		startActivityForResult(intent, REQUEST_CODE_CALL);
	}
	private DriverInfo driver;

	/**
	 * Handles an immediate order that the server has matched to a driver. The driver is kept for a
	 * later cancel message, and an OrderAssignMsg addressed to the driver's uid with the current
	 * time is pushed. The trip screen opens under REQUEST_CODE_CALL_IMMEDIATE so that a declined
	 * ride comes back through the failDriverId path in onActivityResult.
	 */
	private void getDriverSuccess(JSONObject data) throws Exception {

		Intent intentB;
		Bundle bundle_;
		orderId = data.getString("orderId");
		double amount = data.getDouble("exp_amount");
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		driver = new Gson().fromJson(
				data.getString("driverInfo"), DriverInfo.class);
		String startNodeStr = etStartPos.getText().toString();
		String endNodeStr;
		endNodeStr = etEndPos.getText().toString();


		initMsgClient();

		tvCost.setText("￥" + nf.format(amount) + "元");
		OrderAssignMsg orderMsg = new OrderAssignMsg();
		orderMsg.setConnectUser(driver.getUid());

		orderMsg.setStartAdd(startNodeStr);
		orderMsg.setEndAdd(endNodeStr);
		orderMsg.setOrderId(orderId);
		orderMsg.setCu_phone(LocationApplication.username);
		orderMsg.setNickname(LocationApplication.nickname);
		orderMsg.setTime(new Date().getTime());

		if (startLatlng != null) {
			orderMsg.setStartLatitude(startLatlng.latitude);
			orderMsg.setStartLongitude(startLatlng.longitude);
		}
		PushClient.orderSend(orderMsg);

		Intent intent = new Intent(getActivity(),
				OnTravelActivity.class);
		intent.putExtra("orderId", orderId);
		intentB = new Intent(AppConstant.SERVICE_RECEIVER);
		bundle_ = new Bundle();
		bundle_.putSerializable("type",
				MsgType.ORDER);
		intentB.putExtras(bundle_);
		String baseMsg = new Gson().toJson(new OrderMsg());
		intentB.putExtra("baseMsg", baseMsg);
		getActivity().sendBroadcast(intentB);
		startActivityForResult(intent, REQUEST_CODE_CALL_IMMEDIATE);
	}

	/**
	 * 非立即呼叫
	 */
	private void createOrder() {


		String startNodeStr = etStartPos.getText().toString();
		String endNodeStr;
		endNodeStr = etEndPos.getText().toString();
		String url = "http://203.0.113.10:8888/rest/api/travel/mobile/createOrder";
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_identification", LocationApplication.uid
				+ System.currentTimeMillis()
				+ (int) (Math.random() * 100000));
		params.put("start_poinit", startNodeStr);
		params.put("end_point", endNodeStr);
		params.put("start_poinit_location_lat",
				String.valueOf(startLatlng.latitude));
		params.put("start_poinit_location_lon",
				String.valueOf(startLatlng.longitude));
		params.put("end_point_location_lat",
				String.valueOf(endLatlng.latitude));
		params.put("end_point_location_lon",
				String.valueOf(endLatlng.longitude));

		int hourval = Integer.valueOf(hour.getAdapter().getItem(
				hour.getCurrentItem()));
		int minsval = Integer.valueOf(mins.getAdapter().getItem(
				mins.getCurrentItem()));
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourval);
		calendar.set(Calendar.MINUTE, minsval);
		if (day.getCurrentItem() == 0) {
			if (calendar.getTime().getTime() <= System
					.currentTimeMillis()) {
				return;
			}
		}
		// The day offset is added only after the today check, so a tomorrow slot is never compared
		// against the current time.
		calendar.add(Calendar.DAY_OF_MONTH, day.getCurrentItem());

		params.put("appointment_time",
				String.valueOf(calendar.getTime().getTime()));

		if (route != null) {
			params.put("exp_mileage", String.valueOf(route.getDistance()));
			params.put("exp_time", String.valueOf(route.getDuration()));
		}
		VolleyRequestUtil.RequestPost(getContext(), url , "",
				params, new VolleyListenerInterface(getContext()) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {
						if (result.getInt("errorCode") == 0) {

							getOrderSuccess(result.getJSONObject("data"));

						}

						else if (result.getInt("errorCode") == 102) {
							btnCall.setEnabled(true);

						} else {
							btnCall.setEnabled(true);

						}
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						btnCall.setEnabled(true);
						ShowToast("当前网络不可用，请检查网络连接");
					}
				});


	}


	//订单的创建
	private void createDispatchOrder() {
		String startNodeStr = etStartPos.getText().toString();
		String endNodeStr;
		endNodeStr = etEndPos.getText().toString();
		String url = "http://203.0.113.10:8888/rest/api/travel/mobile/createDispatchOrder";
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_identification", LocationApplication.uid
				+ System.currentTimeMillis()
				+ (int) (Math.random() * 100000));
		params.put("start_poinit", startNodeStr);
		params.put("end_point", endNodeStr);
		params.put("start_poinit_location_lat", String.valueOf(startLatlng.latitude));
		params.put("start_poinit_location_lon",  String.valueOf(startLatlng.longitude));
		params.put("end_point_location_lat",  String.valueOf(endLatlng.latitude));
		params.put("end_point_location_lon",  String.valueOf(endLatlng.longitude));
		if (!failDriverIds.isEmpty())
			params.put("banDriverId",failDriverIds);
		if (route != null) {
			params.put("exp_mileage", String.valueOf(route.getDistance()));
			params.put("exp_time", String.valueOf(route.getDuration()));
		}
		VolleyRequestUtil.RequestPost(getContext(), url , "",
				params, new VolleyListenerInterface(getContext()) {
					@Override
					public void onMySuccess(JSONObject result) {
						try {

						if (result.getInt("errorCode") == 0) {
								stopTimer();	//发单成功，停止发单
								getDriverSuccess(result.getJSONObject("data"));
						}
						else if (result.getInt("errorCode") == 1){
							if (System.currentTimeMillis() - startTimestamp > (6 *1000))   //距开始发单超过6秒说明超时
								stopTimer();	//发单失败，停止发单
						}
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	private TimerTask mTimerTask = null;

	/**
	 * Schedules createDispatchOrder every 3000 ms, the first run 3000 ms from now. It schedules
	 * only when neither the timer nor the task existed on entry, so a second call while one is
	 * running adds no second schedule.
	 */
	private void startTimer() {
		try {
			isTimerNull = mTimer == null && mTimerTask == null;
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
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

	/**
	 * Cancels and drops both the timer and the task. A java.util.Timer cannot be reused once
	 * cancelled, so startTimer must build new ones.
	 */
	private void stopTimer() {
		try {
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

	/**
	 * Reuses one Toast, so a new message replaces the text of the one showing instead of queueing
	 * behind it. Null or empty text is ignored.
	 */
	public void ShowToast(String text) {
		try {
			if (!TextUtils.isEmpty(text)) {
				if (mToast == null) {
					mToast = Toast.makeText(getContext(), text,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * failDriverIds is a comma-terminated list of drivers who declined. resetMap empties it, and
	 * createDispatchOrder sends it when non-empty.
	 */
	private String orderId,failDriverIds="";
	/**
	 * Set by createOrder and read by getOrderSuccess for the appointment time in the pushed
	 * message.
	 */
	Calendar calendar;
	private ViewFlow mViewFlow;
		Handler uiHandler;    // 定义一个Handler
	/**
	 * Seconds left before a new code may be requested. The countdown handler puts it back to 60
	 * when the count ends.
	 */
	int time = 60;//倒计时60秒
	boolean terminateCount = false;

	protected LayoutInflater inflater;
	/**
	 * Never started as a thread. It is posted to mHandler as a Runnable, so each run happens on
	 * the "count" looper. One run takes one second off time, sleeps 1000 ms and passes the new
	 * value to uiHandler, which posts this Runnable again. Starting from 60, the first message
	 * shows 59.
	 */
	Thread oneSecondThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if(time>0 && !terminateCount){
					time--;
					Thread.sleep(1000);//停一秒


					Message msg = new Message();
					msg.arg1 = time;//传参
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
			}

		}});
	{
		// Created while the fragment is being constructed, so it runs on that thread's looper.
		// While the count runs, it shows the remaining seconds and posts the next tick. When time
		// reaches 0 or terminateCount is set, it resets time to 60, shows the resend text and
		// enables the resend label.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					if(time>0 && !terminateCount){
						tv_getcodemiao.setText(msg.arg1+getString(R.string.code_resend));
						mHandler.post(oneSecondThread);
					}else{
						time=60;
						tv_getcodemiao.setText(getString(R.string.code_resendagain));
						tv_getcodemiao.setEnabled(true);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};
	}
}
