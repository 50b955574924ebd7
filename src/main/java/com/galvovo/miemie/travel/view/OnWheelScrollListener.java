package com.galvovo.miemie.travel.view;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called whenever wheel scrolling is started.
 * <p>The onScrollingFinished() method is called whenever wheel scrolling is ended
 * and wheel stays in fixed position.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
