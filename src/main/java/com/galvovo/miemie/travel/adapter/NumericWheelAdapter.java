/*
 * Maps a wheel index to min + index as text.
 */
package com.galvovo.miemie.travel.adapter;

//min 到 max 的整数
public class NumericWheelAdapter implements WheelAdapter {
    private int min;
    private int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getMaximumLength() {
        // The width comes only from max's digits, so max 59 gives 2.
        return String.valueOf(max).length();
    }

    @Override
    public int getItemsCount() {
        // For example, min 1 and max 12 give 12 entries, with index 0 being "1".
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(min + index);
    }
}
