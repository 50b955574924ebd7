/*
 * Draws a vertical picker of adapter items: the current item in black at the centre, and up to two
 * neighbours above and below in grey, spaced two text heights apart. Dragging moves the selection
 * one item for each 2 × TEXT_SIZE pixels of finger travel. Every change goes through
 * setCurrentItem, which clamps or wraps the index and notifies the changing listeners.
 * setCurrentItem reads the adapter's item count, so an adapter must be set before it is called.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvovo.miemie.travel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：显示当前项和上下各两项，上下拖动换项
 */
public class WheelView extends View {
    /**
     * Public and static, so changing it affects every WheelView: it sets the text size, the row
     * pitch (twice this value) and the default height (ten times this value).
     */
    public static int TEXT_SIZE = 24;
    private WheelAdapter adapter;
    private int currentItem;
    private String label;
    private boolean cyclic;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    //新的项数少于当前位置时停在最后一项
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // For example, currentItem 7 with a new adapter of 5 items gives 4, and an empty adapter
        // gives 0. Listeners are not told about this change.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        // The cyclic branch wraps negative indices too: count 5 and index -1 give (-1 % 5 + 5) % 5
        // = 4, and it needs a nonzero count. Otherwise the index is clamped to the range 0 to
        // count-1.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners fire only on a real change and receive the old index and then the new one;
        // nothing is redrawn when the index stays the same.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for five rows of 2 × TEXT_SIZE each, for example 240 px at size 24,
        // subject to the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(TEXT_SIZE * 2 * 5, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The int cast truncates toward zero, so less than one row of travel does nothing, and
            // dragging down moves to earlier items. For example, at TEXT_SIZE 24 a 100 px drag
            // down gives steps 2: the selection goes back two items and lastY advances 96, keeping
            // the 4 px remainder for the next move.
            int steps = (int) ((event.getY() - lastY) / (TEXT_SIZE * 2));
            if (steps != 0 && adapter != null) {
                setCurrentItem(currentItem - steps);
                lastY += steps * TEXT_SIZE * 2;
            }
        }
        // Returning true for the down event claims the gesture, so the move events keep arriving
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        paint.setTextSize(TEXT_SIZE);
        int count = adapter.getItemsCount();
        for (int i = -2; i <= 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index) + (i == 0 && label != null ? label : "");
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Rows sit 2 × TEXT_SIZE apart around the vertical centre, and the baseline is shifted
            // down by a third of the text size.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + i * TEXT_SIZE * 2 + TEXT_SIZE / 3f, paint);
        }
    }
}
