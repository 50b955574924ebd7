/*
 * Reuses the parent's range and scales each shown value.
 */
package com.galvovo.miemie.travel.adapter;

//整十的分钟：min*10 到 max*10
public class NumericTenWheelAdapter extends NumericWheelAdapter {

    public NumericTenWheelAdapter(int min, int max) {
        super(min, max);
    }

    @Override
    public String getItem(int index) {
        // Multiplies the parent's value by ten; min 0 and max 5 list 0, 10, up to 50.
        return String.valueOf(Integer.valueOf(super.getItem(index)) * 10);
    }
}
