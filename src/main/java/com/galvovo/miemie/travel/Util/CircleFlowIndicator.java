/*
 * Draws one dot per page in a centred row, highlighting the page that ViewFlow.setSelection
 * reports through onSwitched.
 */
package com.galvovo.miemie.travel.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的圆点指示：当前页白色，其余灰色
 */
public class CircleFlowIndicator extends View {
    private int current;
    private int count;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-private; invalidate schedules onDraw so the new state is shown.
     */
    void onSwitched(int current, int count) {
        this.current = current;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height and centres are 3r apart. For example, height 20,
        // width 100 and count 3 give r 5 and centres at 35, 50 and 65. A count of 0 draws nothing.
        float r = getHeight() / 4f;
        float x = getWidth() / 2f - (count - 1) * 1.5f * r;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * 3 * r, getHeight() / 2f, r, paint);
        }
    }
}
