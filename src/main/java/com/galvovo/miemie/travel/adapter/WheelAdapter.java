/*
 * Describes wheel items: their count, each item's text, and the maximum item length.
 */
package com.galvovo.miemie.travel.adapter;

public interface WheelAdapter {
    public int getMaximumLength();
    
    public int getItemsCount();
    
    public String getItem(int index);
}
