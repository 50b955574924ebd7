// Stand-in for the support library's v4 DrawerLayout: a FrameLayout whose children with layout_gravity start/left or
// end/right are drawers, hidden until openDrawer shows them; no swipe gesture, no animation.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    private int lockMode;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    private void setDrawers(int side, boolean open) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int g = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if ((g == Gravity.LEFT || g == Gravity.RIGHT) && (side == 0 || side == g)) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
    }

    public void openDrawer(int gravity) {
        setDrawers(gravity & Gravity.HORIZONTAL_GRAVITY_MASK, true);
    }

    public void closeDrawers() {
        setDrawers(0, false);
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }
}
