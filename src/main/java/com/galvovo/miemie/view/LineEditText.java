/*
 * Draws a gray hairline underline along the bottom edge of an edit field.
 */
package com.galvovo.miemie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvovo.miemie.R;

public class LineEditText extends EditText {

    /** 底部线条的画笔 */
    private Paint paint;

    /**
     * Only the XML-inflation constructor exists, so the view is created from layouts.
     */
    public LineEditText(Context context,AttributeSet attrs) {
        super(context,attrs);
        // 实例化画笔并设置属性
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.text_gray));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts the line on top of the field's own content.
        super.onDraw(canvas);
        // 绘制线
        // Drawn at height minus one so the line stays inside the view bounds.
        canvas.drawLine(0, getHeight() - 1,
                getWidth() - 1, getHeight() - 1, paint);
    }
}
