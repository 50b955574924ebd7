/*
 * Subclass of the support TabLayout that adds no behaviour. Its three constructors hand their
 * arguments straight to TabLayout, so it can be built from code or XML.
 */
package com.galvovo.miemie.travel.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class MyCheckTabLayout extends TabLayout {
    public MyCheckTabLayout(Context context) {
        super(context);
    }

    public MyCheckTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCheckTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
