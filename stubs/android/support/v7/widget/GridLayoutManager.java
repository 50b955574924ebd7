// Stand-in for the support library's v7 GridLayoutManager: gives RecyclerView the number of items per row.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        spans = spanCount;
    }
}
