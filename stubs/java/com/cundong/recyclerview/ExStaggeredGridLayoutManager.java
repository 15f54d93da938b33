// Stand-in for the cundong RecyclerView library's ExStaggeredGridLayoutManager: a staggered grid
// that takes a span size lookup; a HeaderAndFooterRecyclerViewAdapter shown in it lays every item
// the lookup gives the full span count across the whole width.
package com.cundong.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    /** Whether the item at this adapter position spans the whole width; false without a lookup. */
    boolean isFullSpan(int position) {
        return spanSizeLookup != null && spanSizeLookup.getSpanSize(position) >= getSpanCount();
    }
}
