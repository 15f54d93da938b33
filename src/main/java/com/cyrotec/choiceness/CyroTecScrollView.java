/*
 * Adapts PullToRefreshBase to a plain ScrollView. The base class gets the inner view from
 * createRefreshableView, then asks isReadyForPullStart and isReadyForPullEnd whether a drag at
 * either edge should become a pull. The inner ListeningScrollView forwards every scroll change to
 * the one registered listener and passes this outer view as the source, so the listener can tell
 * which pull view scrolled.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pull-to-refresh ScrollView of the older commodity detail screen (it pulls from the end to
 * load more recommendations). Its listener hears every scroll of the inner ScrollView.
 */
public class CyroTecScrollView extends PullToRefreshBase<ScrollView> {

    public interface ScrollViewListener {
        void onScrollChanged(CyroTecScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public CyroTecScrollView(Context context) {
        super(context);
    }

    public CyroTecScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ListeningScrollView(context, attrs);
        // The attributes carry this view's id; the inner view must not share it.
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the top is allowed only when the view is scrolled fully up, at scrollY 0.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child != null) {
            // The end is reached once the offset covers the part of the child that does not fit.
            // For example, a 2000 px child in an 800 px view is at its end from scrollY 1200.
            // Using >= also accepts an offset past that point.
            return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
        }
        // With no child there is no content to reach the end of, so a pull from the end is never
        // started.
        return false;
    }

    private class ListeningScrollView extends ScrollView {
        ListeningScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onScrollChanged(int x, int y, int oldx, int oldy) {
            super.onScrollChanged(x, y, oldx, oldy);
            // The listener is optional. This check lets scrolling work before
            // setScrollViewListener is called or after it is set to null.
            if (scrollViewListener != null) {
                scrollViewListener.onScrollChanged(CyroTecScrollView.this, x, y, oldx, oldy);
            }
        }
    }
}
