/*
 * Builds a dialog, anchored to the bottom of the screen, that shows the cars at a tapped map
 * marker and collects a booking. builder inflates the views and shows the address and the fixed
 * insurance fee. With cars, it shows a swipeable pager of cars with page dots; with none, it shows
 * a no-car layout and turns the main button into cancel. Page changes keep selectedCar current,
 * and callers set the pickup and return point ids through setters. The book handler from
 * btnPositive checks both ids before passing the car, the ids and the insurance choice to its
 * listener. builder must run first, since btnPositive, setEndPoi and show all use the views and
 * the dialog it creates.
 */
package com.galvovo.miemie.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galvovo.miemie.R;
import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.util.AppUtils;

import java.util.List;

public class MapMarkerClickDialog {

    private Context context;

    private ViewPager pager;//大头针点击处的汽车信息ViewPager
    private ToggleButton btn_toggle;//选择是否保险备选开关
    private Button book_car;//预定按钮
    private TextView text_address,tv_policy,tv_battery,text_address_end;
    private LinearLayout lay_points,lay_end_address,lay_end_address_select,ll_has_car,ll_no_car;

    private List<TshareCar> carList;
    private Dialog dialog;


    private OrderCheckListener orderCheckListener;
    private PolicyListener policyListener;

    private TshareCar selectedCar;
    /**
     * An empty string means no return point has been chosen yet; the book button compares against
     * "" before it books.
     */
    private String endId = "";
    /**
     * An empty string means no pickup point has been chosen yet, and booking is refused until
     * setStartId replaces it.
     */
    private String startId = "";
    /**
     * Each accepted book click overwrites this from the toggle: "1" when checked and "2" when not.
     */
    private String isPolicy = "1";

    public MapMarkerClickDialog(Context context) {
        this.context = context;
    }

    /**
     * @param carList 用来展示的汽车列表
     * @param address 显示的地址
     * @param insuranceValue 保险的固定的费用
     */
    public MapMarkerClickDialog builder(final List<TshareCar> carList, String address,
                                        double insuranceValue) {//初始化数据
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_marker_click, null);//获取小的头像哪里的布局
        text_address = (TextView) view.findViewById(R.id.text_address);
        text_address_end = (TextView) view.findViewById(R.id.text_address_end);
        tv_battery = (TextView) view.findViewById(R.id.tv_battery);
        pager = (ViewPager) view.findViewById(R.id.map_pager); //小头像的ViewPager
        btn_toggle = (ToggleButton) view.findViewById(R.id.btn_toggle);//是否保险
        book_car = (Button) view.findViewById(R.id.book_car);//预定按钮
        lay_points = (LinearLayout) view.findViewById(R.id.lay_points);//viewpager当前的页码
        lay_end_address = (LinearLayout) view.findViewById(R.id.lay_end_address);//返回当前地址布局
        lay_end_address.setVisibility(View.GONE);
        lay_end_address_select = (LinearLayout) view.findViewById(R.id.lay_end_address_select);//选择还车点布局
        ll_no_car = (LinearLayout) view.findViewById(R.id.ll_no_car);//没有车时的布局
        ll_has_car = (LinearLayout) view.findViewById(R.id.ll_has_car);//有车时的布局

        tv_policy = (TextView) view.findViewById(R.id.tv_policy);
        text_address.setText(address);//设置小头像位置的文字
        this.carList = carList;
        dialog = new Dialog(context, R.style.AlertMsgDialog);//自定义dialog样式
        dialog.setContentView(view);
        tv_policy.setText(insuranceValue + "元");//固定保险
        dialog.getWindow().setGravity(Gravity.BOTTOM);//底部弹出

        // carList must not be null, since size() is called on it. With an empty list, selectedCar
        // stays null and no adapter or page listener is set.
        if (carList.size() > 0) {
            ll_no_car.setVisibility(View.GONE);
            ll_has_car.setVisibility(View.VISIBLE);
            lay_end_address_select.setVisibility(View.VISIBLE);
            // The pager opens on page 0, so the first car starts as the selection before any
            // swipe.
            selectedCar = carList.get(0);
            book_car.setText(context.getString(R.string.dialog_book_car));//预定按钮
            pager.setAdapter(new ThisPagerAdapter(carList));// 数据适配器
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // The dots are rebuilt on every scroll callback, which fires repeatedly during
                    // one swipe; each rebuild clears them and adds one dot per car.
                    setPoints(carList, position);//设置viewpager的页码指针
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps selectedCar and its range in step with the visible page, since this is
                    // the car handed to the booking listener.
                    selectedCar = carList.get(position);
                    // getAvailable() must not be null, because intValue() is called on its result.
                    tv_battery.setText(selectedCar.getAvailable().intValue()+"公里");

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
            tv_policy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPolicyListener must be called before the fee text is tapped, since the
                    // field is used here without a check.
                    policyListener.onClick();
                }
            });

        } else {
            ll_no_car.setVisibility(View.VISIBLE);
            ll_has_car.setVisibility(View.GONE);
            lay_end_address_select.setVisibility(View.GONE);
            book_car.setText(context.getString(R.string.dialog_cancel));
        }
        return this;
    }

    /**
     * Draws one 6dp dot per car, green at position and gray elsewhere. For example, 3 cars at
     * position 1 give gray, green, gray. Every dot after the first gets a 20 px left margin, which
     * is raw pixels and not converted from dip.
     */
    private void setPoints(List<TshareCar> carList, int position) {
        lay_points.removeAllViews();//移除所有页码
        for (int x = 0; x < carList.size(); x++) {
            View point = new View(context);
            if (x == position) {
                point.setBackground(this.context.getResources().getDrawable(
                        R.drawable.shape_circle_green));
            } else {
                point.setBackground(this.context.getResources().getDrawable(
                        R.drawable.shape_circle_gray));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtils.dip2px(this.context, 6.0F), AppUtils.dip2px(
                    this.context, 6.0F));
            if (x > 0) {
                params.leftMargin = 20;
            }
            point.setLayoutParams(params);
            lay_points.addView(point);
        }
    }

    /**
     * The checks run in order, pickup then return. A failed check shows a toast and returns before
     * dismiss, so the dialog stays open for the user to pick the point. With no cars, a click
     * skips the listener and only dismisses.
     */
    public MapMarkerClickDialog btnPositive(final OrderCheckListener listener) {
        book_car.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carList != null && carList.size() > 0) {
                    if (("").equals(startId)) {
                        Toast.makeText(context, "请选择取车点", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (("").equals(endId)) {
                        Toast.makeText(context, "请选择还车点", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The toggle is read at click time, so a change made just before tapping book
                    // is the one sent.
                    isPolicy = btn_toggle.isChecked() ? "1" : "2";
                    listener.onClick(selectedCar,startId, endId, isPolicy);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * The id is read when book is clicked, so it can be set after btnPositive while the dialog is
     * showing.
     */
    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }

    /**
     * Swaps the return-point prompt for the chosen address text. This hides
     * lay_end_address_select, which builder had made visible when there are cars.
     */
    public MapMarkerClickDialog setEndPoi(String poi) {
        lay_end_address.setVisibility(View.VISIBLE);
        lay_end_address_select.setVisibility(View.GONE);
        text_address_end.setText(poi);
        return this;
    }

    /**
     * Both the prompt layout and the shown-address layout run the same caller handler, so a tap on
     * either leads to the same action.
     */
    public MapMarkerClickDialog setEndPoi(final View.OnClickListener listener) {
        lay_end_address_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        lay_end_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }
    /**
     * Builds one page per car. instantiateItem adds each page view to the container and
     * destroyItem removes it again, using the view itself as the page key. text_1 and text_2 are
     * overwritten for every page built.
     */
    private class ThisPagerAdapter extends PagerAdapter {
        private List<TshareCar> list;
        private ImageView car_header;
        private TextView text_1,text_2;

        public ThisPagerAdapter(List<TshareCar> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            if (list.size() >= position) {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_pager, null);
                text_1 = (TextView) view.findViewById(R.id.item_car_msg);
                text_2 = (TextView) view.findViewById(R.id.item_car_cost);

                // The first line is brand plus model with a trailing space, and the second shows
                // the plate number.
                text_1.setText(list.get(position).getCarBrand() + list.get(position).getCarModel() + " ");
                text_2.setText(list.get(position).getCarPlateNumber());
                // tv_battery sits outside the pager, so only the selected car's page sets it, not a
                // neighbouring page built ahead. intValue() drops any fraction, so 12.8 shows as "12公里".
                if (list.get(position) == selectedCar)
                    tv_battery.setText(list.get(position).getAvailable().intValue()+"公里");
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Needs builder to have run first, because dialog is only created there.
     */
    public void show() {
        dialog.show();
    }

    /**
     * isPolicy arrives as "1" when insurance is chosen and "2" when it is not.
     */
    public interface OrderCheckListener {
        void onClick(TshareCar car, String startId, String endId, String isPolicy);
    }

    public void setOrderCheckListener(OrderCheckListener orderCheckListener) {
        this.orderCheckListener = orderCheckListener;
    }

    public interface PolicyListener {
        void onClick();
    }

    public void setPolicyListener(PolicyListener policyListener) {
        this.policyListener = policyListener;
    }
}
