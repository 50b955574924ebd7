/*
 * Draws five rows of a string list around the vertical centre, with the selected string larger and
 * in black, and wraps indices so the list loops. While the finger drags, its travel builds up in
 * mMoveLen, which shifts the drawn rows. Each time mMoveLen passes half a row, the selection steps
 * by one and one row height is taken back out of mMoveLen. On release the offset snaps to zero and
 * the listener receives the selected string.
 */
package com.galvovo.miemie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项居中，上下各显示两项，列表首尾相接；手指抬起时通知选中项
 */
public class MyAnotherPickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private float mLastY, mMoveLen;
    private float mItemHeight;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public MyAnotherPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are 36 dp tall, converted to pixels once using the display density.
        mItemHeight = 36 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        setData2(datas, null);
    }

    public void setData2(List<String> datas, String selected) {
        mDataList = datas;
        // A selected value that is missing from the list, or null, gives index 0 because indexOf
        // returns -1. The list is kept by reference, not copied.
        mCurrentSelected = Math.max(0, datas.indexOf(selected));
        invalidate();
    }

    /**
     * The list must not be empty, both here and in onDraw and onTouchEvent, which take indices
     * modulo its size.
     */
    public String getTextcontent() {
        return mDataList.get(mCurrentSelected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = -2; i <= 2; i++) {
            // The selected row's text is 0.6 of a row height and the other rows' text is 0.45.
            mPaint.setTextSize(mItemHeight * (i == 0 ? 0.6f : 0.45f));
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            int size = mDataList.size();
            // The double modulo wraps negative indices: with size 5, selection 0 and i = -2 it
            // gives (-2 % 5 + 5) % 5 = 3. With fewer than five items, some strings are drawn
            // twice.
            String text = mDataList.get(((mCurrentSelected + i) % size + size) % size);
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + i * mItemHeight + mMoveLen, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                int size = mDataList.size();
                // With a 72 px row (36 dp at density 2), an 80 px drag down passes 36, so the
                // selection moves back one and mMoveLen drops to 8, drawing the rows 8 px lower.
                // The loops can step several rows in a single event.
                for (; mMoveLen > mItemHeight / 2; mMoveLen -= mItemHeight) {
                    mCurrentSelected = (mCurrentSelected - 1 + size) % size;
                }
                for (; mMoveLen < -mItemHeight / 2; mMoveLen += mItemHeight) {
                    mCurrentSelected = (mCurrentSelected + 1) % size;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Dropping the leftover offset snaps the selected row back to the centre; the
                // listener fires on every release, even a tap that changed nothing.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(getTextcontent());
                }
                break;
        }
        return true;
    }
}
