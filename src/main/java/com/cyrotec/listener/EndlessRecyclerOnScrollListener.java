/*
 * Watches a RecyclerView's scrolling and, when scrolling stops with the last item in view, starts
 * loading the next page. onScrolled records the last visible adapter position after each scroll.
 * It picks the lookup by a layout manager type decided on the first call. onScrollStateChanged
 * compares that position with the item count when the state turns idle. Before loading, it checks
 * the network and the footer state, sets the footer to Loading and calls onLoadNextPage, which
 * does nothing here and is meant to be overridden.
 */
package com.cyrotec.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.cundong.recyclerview.OnListLoadNextPageListener;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;

/**
 * Subclasses supply the actual load by overriding onLoadNextPage. Nothing in this class moves the
 * footer out of Loading, so the loading code must do it, or every later stop at the bottom returns
 * at the Loading check.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    //记录当前的状态
    private int currentScrollState = 0;

    //记录当前最后一个条目的Position
    private int lastVisibleItemPosition;

    //记录当前最后一个条目的位置
    private int[] lastPositions;

    //当前显示的Item的布局样式
    protected LayoutManagerType layoutManagerType;

    /**
     * Used to check the network, to show the toast and, cast to Activity, to update the footer, so
     * it must be an Activity.
     */
    private Context context;
    /**
     * Only used to post the network-error footer one second after the toast.
     */
    private Handler handler;
    public enum LayoutManagerType {    //类枚举
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }

    public EndlessRecyclerOnScrollListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //得到布局管理器
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        //初始化布局管理器样式
        if (layoutManagerType == null) {
            // The type is decided once, at the first scroll, and reused on every later call; any
            // other layout manager throws here.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        //判断布局管理器的样式得到最后一个条目的位置
        switch (layoutManagerType) {
            case LinearLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GridLayout:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The array is sized to the span count once and refilled on each scroll instead of
                // being allocated again.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                // Each span reports its own last visible position, and the largest is the last
                // item on screen: three spans giving {10, 12, 11} yield 12.
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisibleItemPosition = findMax(lastPositions);
                break;
        }
    }

    /**
     * 得到当前滚动的状态
     * @param recyclerView RecyclerView
     * @param newState 新的状态
     */
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        currentScrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Loads only when the list has children, the scroll has just come to rest and the position
        // stored by onScrolled reaches the end. With 20 items, positions run 0 to 19, and 19 >= 19
        // triggers.
        if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - 1) {
            if (!CommonUtils.isNetworkAvailable(context)) {
                CommonUtils.showNetworkErrorToast(context);
                // The footer change waits 1000 ms, and the method returns without loading.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.NetWorkError);
                    }
                },1000);
                return;
            }
            // A footer already in Loading means a page is on its way, so a second stop at the
            // bottom starts no second load.
            if (RecyclerFooterUtils.getFooterState(recyclerView) == LoadingFooter.State.Loading) {
                return;
            }
            // The context is cast to Activity here, so a non-Activity context throws
            // ClassCastException.
            RecyclerFooterUtils.updateFooterState((Activity) context, recyclerView, 10, LoadingFooter.State.Loading, null);
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Reads element 0 first, so the array must hold at least one value.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    //上拉加载的实现
    @Override
    public void onLoadNextPage(View view) {}

}
