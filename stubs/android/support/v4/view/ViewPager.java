// Stand-in for the support library's v4 ViewPager: shows the adapter's current page at full size; a horizontal
// swipe of a quarter of the width moves to the next or previous page. Fires OnPageChangeListener; no animation.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private final int slop;
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private Object page;
    private int cur;
    private float x0;
    private boolean laidOut, dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        cur = 0;
        page = adapter.getCount() > 0 ? adapter.instantiateItem(this, 0) : null;
        laidOut = false;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void scrolled(int position, float offset) {
        if (listener != null) {
            listener.onPageScrolled(position, offset, (int) (offset * getWidth()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
        if (!laidOut && page != null) {
            laidOut = true;
            scrolled(cur, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            x0 = e.getX();
        }
        return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - x0) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (page == null) {
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            x0 = e.getX();
            return true;
        }
        int w = Math.max(getWidth(), 1);
        float dx = Math.max(cur > 0 ? -w : 0, Math.min(cur < adapter.getCount() - 1 ? w : 0, x0 - e.getX()));
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (!dragging && Math.abs(x0 - e.getX()) <= slop) {
                return true;
            }
            if (!dragging) {
                dragging = true;
                if (listener != null) listener.onPageScrollStateChanged(1);
            }
            scrollTo((int) dx, 0);
            scrolled(dx < 0 ? cur - 1 : cur, dx < 0 ? 1 + dx / w : dx / w);
        } else if (dragging && (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)) {
            scrollTo(0, 0);
            // Only the drag distance decides a page turn here, whereas the real ViewPager also
            // turns on a fast fling.
            if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > w / 4f) {
                // Only the shown page exists in this stub, while the real class keeps neighbouring
                // pages created as well.
                adapter.destroyItem(this, cur, page);
                cur += dx > 0 ? 1 : -1;
                page = adapter.instantiateItem(this, cur);
                if (listener != null) listener.onPageSelected(cur);
            }
            scrolled(cur, 0);
            dragging = false;
            // After release the state goes straight from dragging (1) to idle (0), with no
            // settling (2) phase as in the real class.
            if (listener != null) listener.onPageScrollStateChanged(0);
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
