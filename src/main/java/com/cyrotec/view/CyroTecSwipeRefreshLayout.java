package com.cyrotec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout for screens whose scrolling view is not its direct child (for example the
 * list inside a pull-to-refresh wrapper): setViewGroup names the view whose scroll position decides
 * whether a pull-down refreshes. autoRefresh starts a refresh from code.
 */
public class CyroTecSwipeRefreshLayout extends SwipeRefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View viewGroup;
    private OnRefreshListener refreshListener;

    public CyroTecSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CyroTecSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view whose scroll position is checked: a pull-down refreshes only when it is at its top. */
    public void setViewGroup(View viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    /**
     * Shows the spinner and then calls the refresh listener, as a pull-down would. The call is
     * posted, so a listener set right after this call (in the same setup code) is the one called.
     */
    public void autoRefresh() {
        setRefreshing(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }
}
