// Stand-in for Android-PullToRefresh's OverscrollHelper: when a fling of the refreshable view runs
// past its start or end, the pull-to-refresh layout shows that much of its header or footer (at
// most the header's size, at half the distance) and springs back.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    /**
     * Called from the refreshable view's overScrollBy with its arguments; scrollRange is how far
     * the view can scroll. Drags are left alone: the layout's own touch handling pulls then.
     */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
            int scrollRange, boolean isTouchEvent) {
        if (isTouchEvent || view.isRefreshingNow() || view.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
        int newScroll = vertical ? scrollY + deltaY : scrollX + deltaX;
        int limit = view.getLoadingViewSize();
        int overscroll;
        if (newScroll < 0 && view.getMode().permitsPullFromStart()) {
            overscroll = Math.max(newScroll / 2, -limit);
        } else if (newScroll > scrollRange && view.getMode().permitsPullFromEnd()) {
            overscroll = Math.min((newScroll - scrollRange) / 2, limit);
        } else {
            return;
        }
        view.setHeaderScroll(overscroll);
        view.smoothScrollTo(0);
    }
}
