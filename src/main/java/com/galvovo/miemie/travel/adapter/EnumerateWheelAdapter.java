/*
 * Exposes the slice items[min..max], with both ends inclusive, as wheel entries.
 */
package com.galvovo.miemie.travel.adapter;

//items 中 min 到 max 的几项
public class EnumerateWheelAdapter implements WheelAdapter {
    private int min;
    private int max;
    private String[] items;

    public EnumerateWheelAdapter(int min, int max, String[] items) {
        this.min = min;
        this.max = max;
        this.items = items;
    }

    @Override
    public int getMaximumLength() {
        int length = 0;
        // Scans only the slice for the longest text.
        for (int i = min; i <= max; i++) {
            length = Math.max(length, items[i].length());
        }
        return length;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        // For example, min 2 and max 4 give three entries, and index 0 maps to items[2]. min and
        // max must lie inside items.
        return items[min + index];
    }
}
