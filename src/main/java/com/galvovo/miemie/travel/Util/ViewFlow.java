/*
 * Shows one adapter page at a time and advances it on a timer. setSelection stores the position
 * and requests layout, onLayout then fetches that page from the adapter, and the indicator dot
 * follows position modulo sideBuffer.
 */
package com.galvovo.miemie.travel.Util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 自动轮播：每 timeSpan 毫秒翻到下一页，显示时才向 adapter 取当前页
 */
public class ViewFlow extends AdapterView<Adapter> {
    private Adapter adapter;
    /**
     * Grows by one per tick and is passed to the adapter unchanged; ImagePagerAdapter folds it
     * back with modulo.
     */
    private int position;
    private int sideBuffer;
    private int timeSpan = 3000;
    private CircleFlowIndicator indicator;
    private Handler handler = new Handler();
    /**
     * Reposts itself after each step, so a single start keeps the pages turning.
     */
    private Runnable flow = new Runnable() {
        @Override
        public void run() {
            setSelection(position + 1);
            handler.postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A new adapter restarts from page 0.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return getChildAt(0);
    }

    @Override
    public void setSelection(int position) {
        this.position = position;
        // A sideBuffer of 0 skips the indicator and so avoids modulo by zero. For example,
        // sideBuffer 3 and position 7 light dot 1.
        if (indicator != null && sideBuffer > 0) {
            indicator.onSwitched(position % sideBuffer, sideBuffer);
        }
        requestLayout();
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        // Removing first stops repeated starts from stacking extra timers.
        handler.removeCallbacks(flow);
        handler.postDelayed(flow, timeSpan);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The previous page is passed back as convertView so the adapter can reuse it.
        View old = getChildAt(0);
        // Only one child exists at a time; with no adapter or no items the view stays empty.
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View page = adapter.getView(position, old, this);
        addViewInLayout(page, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Exact measure specs make the page fill this view.
        page.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        page.layout(0, 0, right - left, bottom - top);
    }
}
