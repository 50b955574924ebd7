/*
 * Two-button tab switcher. The chosen button gets the btn_checked background and red text; the
 * other gets btn_unchecked and the base color. A click runs setCurrentTab and then notifies the
 * OnTabSelectedButtonListener with 1 for the left button or 2 for the right, but only while
 * isTouchable is true. currentTabIndex and color are shared state read by setCurrentTab, clear and
 * setTextColor. Every constructor calls initViews, which starts on tab 1.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovo.miemie.R;

public class MySelectedTab extends LinearLayout {

    private int height;
    private int width;
    /**
     * Base color for the unselected button, read by clear(). Field initializers run after super()
     * and before the constructor body, so this is set before initViews calls clear().
     */
    private int color = getResources().getColor(R.color.black);
    /**
     * Selected-button color, used only by setTextColor.
     */
    private int color_checked = getResources().getColor(R.color.red);
    private Context context;
    private TextView btn_left;
    private TextView btn_right;

    /**
     * 1 means left and 2 means right. setCurrentTab stores any other value without restyling.
     */
    private int currentTabIndex;
    private OnTabSelectedButtonListener onTabSelectedButtonListener;

    private Boolean isTouchable = true; //用户是否可以触发点击事件，默认打开

    public MySelectedTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MySelectedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MySelectedTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    //设置用户是否可以触发点击事件
    public void setTouchable(boolean touchable) {
        // Passes red when enabling and black when disabling as the new base color. With red as the
        // base, the unselected button also turns red.
        this.isTouchable = touchable;
        if (isTouchable) {
            setTextColor(getResources().getColor(R.color.red));
        } else {
            setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Stores the color so later clear() calls reuse it. Skips styling if the buttons have not been
     * inflated yet.
     */
    private void setTextColor(int color) {
        this.color = color;
        if(btn_left == null || btn_right == null){

        }else{
            // Colors the current tab's button red and the other with the new base color.
            btn_left.setTextColor(currentTabIndex == 2 ? color : color_checked);
            btn_right.setTextColor(currentTabIndex == 2 ? color_checked : color);
        }

    }

    /**
     * Sets both labels when at least one is non-null, so a single null argument is still passed to
     * that button.
     */
    public void setText(String left, String right) {
        if (left != null || right != null) {
            btn_left.setText(left);
            btn_right.setText(right);
        }
    }

    /**
     * Index 1 targets the left button; any other index, not only 2, targets the right one.
     */
    public void setText(String val, int index) {
        if (index == 1) {
            btn_left.setText(val);
        } else {
            btn_right.setText(val);
        }
    }

    public int getCurrentTabIndex() {
        return this.currentTabIndex;
    }

    public void disableTouch() {
        // Returning true consumes touches delivered to this layout itself; the buttons, which get
        // the touches first, ignore clicks once isTouchable is false.
        isTouchable = false;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Only one listener is held; a new call replaces it, and null stops callbacks.
     */
    public void setOnTabSelectedButtonListener(OnTabSelectedButtonListener _onTabSelectedButtonListener) {
        this.onTabSelectedButtonListener = _onTabSelectedButtonListener;
    }

    private void initViews() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children directly, so the lookups below find
        // both buttons.
        layoutInflater.inflate(R.layout.travel_tab_selected_btn, this);

        btn_left = (TextView) findViewById(R.id.btn_mode1);
        btn_right = (TextView) findViewById(R.id.btn_mode2);
        // Must follow the two lookups because setCurrentTab styles both buttons.
        setCurrentTab(1);

        btn_left.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // While disabled, a click changes nothing and sends no
                                            // callback.
                                            if (isTouchable) {
                                                // The state is updated before the listener runs, so
                                                // getCurrentTabIndex inside select() already returns
                                                // the new index.
                                                setCurrentTab(1);
                                                if (onTabSelectedButtonListener != null) {
                                                    onTabSelectedButtonListener.select(1);

                                                }
                                            }
                                        }
                                    }
        );
        btn_right.setOnClickListener(new OnClickListener() {

                                         @Override
                                         public void onClick(View v) {
                                             if (isTouchable) {
                                                 setCurrentTab(2);
                                                 if (onTabSelectedButtonListener != null) {
                                                     onTabSelectedButtonListener.select(2);
                                                 }
                                             }
                                         }
                                     }
        );
    }

    /**
     * clear() resets both buttons first, so only the chosen one keeps the checked look. The chosen
     * text is always set red from resources, not from color_checked. Calling this directly never
     * notifies the listener.
     */
    public void setCurrentTab(int index) {
        currentTabIndex = index;
        switch (index) {
            case 1:
                clear();
                btn_left.setBackgroundResource(R.drawable.btn_checked);
                btn_left.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                clear();
                btn_right.setBackgroundResource(R.drawable.btn_checked);
                btn_right.setTextColor(getResources().getColor(R.color.red));
                break;

            default:
                break;
        }
    }

    private void clear() {
        btn_left.setBackgroundResource(R.drawable.btn_unchecked);
        btn_right.setBackgroundResource(R.drawable.btn_unchecked);

        btn_left.setTextColor(color);
        btn_right.setTextColor(color);
    }


    public interface OnTabSelectedButtonListener {
        void select(int position);

    }

}
