// Stand-in for the Baidu Map SDK's MapView: a plain FrameLayout (map surface, logo, zoom and scale controls as
// children 0-3) with one BaiduMap; no rendering. A drag pans the map, a tap on a marker reaches its listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final View zoomControls, scaleControl;
    private BaiduMap map;
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setBackgroundColor(0xFFF2EFE9);
        addView(surface);
        addView(new View(context));
        addView(zoomControls = new View(context));
        addView(scaleControl = new View(context));
    }

    public BaiduMap getMap() {
        if (map == null) map = new BaiduMap(this);
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * These lifecycle calls do nothing here, unlike the SDK's MapView, which pauses, resumes and
     * releases its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only one-finger drags and taps are handled here; pinch zoom, double-tap zoom and
        // rotation, which the SDK's view supports, do nothing.
        float dx = lastX - e.getX(), dy = lastY - e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return true;
                getMap().drag(dx, dy, !dragging);
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) getMap().dragEnd();
                else getMap().tap(e.getX(), e.getY());
                break;
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
