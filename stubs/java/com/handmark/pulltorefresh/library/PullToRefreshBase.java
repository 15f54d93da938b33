// Stand-in for Android-PullToRefresh's PullToRefreshBase (handmark, 2.1 API): a LinearLayout
// holding the refreshable view between a header and a footer that are kept out of sight. When the
// refreshable view is at its start (or end) and the user drags further, the layout follows the
// finger at half speed and shows the header (footer); released beyond its size it starts a refresh:
// the header (footer) stays in view, the listener's onPullDownToRefresh (onPullUpToRefresh) runs,
// and onRefreshComplete() hides it again. Views put inside it in a layout go into the refreshable
// view. The header and footer are a spinner with a label; AnimationStyle does not change them.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE,
        FLIP
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The layout moves half as far as the finger. */
    private static final float FRICTION = 2.0f;
    private static final int SMOOTH_SCROLL_MS = 200;
    private static final int LOADING_VIEW_DP = 60;

    protected T mRefreshableView;

    private Mode mMode;
    /** The end being pulled, or refreshed: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingView mHeaderLayout;
    private final LoadingView mFooterLayout;
    private final int mTouchSlop;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private float mInitialMotionX, mInitialMotionY, mLastMotionX, mLastMotionY;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode, animStyle);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        int loadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOADING_VIEW_DP,
                getResources().getDisplayMetrics());
        mHeaderLayout = new LoadingView(context, loadingSize, "下拉刷新", "松开刷新");
        mFooterLayout = new LoadingView(context, loadingSize, "上拉加载更多", "松开加载更多");

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        super.addView(mHeaderLayout, -1, vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingSize)
                : new LinearLayout.LayoutParams(loadingSize, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(mFooterLayout, -1, vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingSize)
                : new LinearLayout.LayoutParams(loadingSize, ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(mode);
    }

    /** The direction the refreshable view scrolls in, and so the direction of a pull. */
    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        mHeaderLayout.setVisibility(mode.permitsPullFromStart() ? View.VISIBLE : View.GONE);
        mFooterLayout.setVisibility(mode.permitsPullFromEnd() ? View.VISIBLE : View.GONE);
        updatePadding();
        setHeaderScroll(0);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Starts a refresh as if the user had pulled (from the start when the mode allows it). */
    public final void setRefreshing() {
        if (!mRefreshing && mMode != Mode.DISABLED) {
            startRefreshing(mCurrentMode);
        }
    }

    /** Ends the refresh: the header (footer) slides out of sight again. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
            smoothScrollTo(0);
        }
    }

    /** Views a layout puts inside this one go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                mLastMotionX = mInitialMotionX = event.getX();
                mLastMotionY = mInitialMotionY = event.getY();
                mIsBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPull()) {
            startDragIfPulled(event);
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionX = mInitialMotionX = event.getX();
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isReadyForPull()) {
                    // No child took the touch, so the moves come here without passing the
                    // intercept.
                    startDragIfPulled(event);
                }
                if (mIsBeingDragged) {
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (Math.abs(getHeaderScroll()) >= loadingView(mCurrentMode).getSize()
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(mCurrentMode);
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The wrapper takes this layout's full size, so the header and footer lie outside it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        int spec = vertical ? heightMeasureSpec : widthMeasureSpec;
        if (MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
            if (vertical) {
                lp.height = MeasureSpec.getSize(spec);
            } else {
                lp.width = MeasureSpec.getSize(spec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows part of the header (negative values) or footer (positive values): the overscroll a
     * fling of the refreshable view runs into, used by OverscrollHelper.
     */
    final void setHeaderScroll(int value) {
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    final int getHeaderScroll() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getScrollY() : getScrollX();
    }

    final boolean isRefreshingNow() {
        return mRefreshing;
    }

    final Mode getMode() {
        return mMode;
    }

    final int getLoadingViewSize() {
        return mHeaderLayout.getSize();
    }

    final void smoothScrollTo(int target) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int current = getHeaderScroll();
        if (current == target) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(current, target);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    private boolean isReadyForPull() {
        return (mMode.permitsPullFromStart() && isReadyForPullStart())
                || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    /** Starts a drag once the finger has moved past the touch slop, towards a ready end. */
    private void startDragIfPulled(MotionEvent event) {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        float x = event.getX();
        float y = event.getY();
        float diff = vertical ? y - mLastMotionY : x - mLastMotionX;
        float oppositeDiff = vertical ? x - mLastMotionX : y - mLastMotionY;
        if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
            if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
                mLastMotionX = x;
                mLastMotionY = y;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_START;
            } else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
                mLastMotionX = x;
                mLastMotionY = y;
                mIsBeingDragged = true;
                mCurrentMode = Mode.PULL_FROM_END;
            }
        }
    }

    private LoadingView loadingView(Mode end) {
        return end == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void pullEvent() {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        float initial = vertical ? mInitialMotionY : mInitialMotionX;
        float last = vertical ? mLastMotionY : mLastMotionX;
        int scroll;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initial - last, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initial - last, 0) / FRICTION);
        }
        setHeaderScroll(scroll);
        LoadingView view = loadingView(mCurrentMode);
        view.showPull(Math.abs(scroll) >= view.getSize());
    }

    /** Keeps the header (footer) in view, and lets the listener load. */
    private void startRefreshing(Mode end) {
        mRefreshing = true;
        mCurrentMode = end;
        LoadingView view = loadingView(end);
        view.showRefreshing();
        smoothScrollTo(end == Mode.PULL_FROM_END ? view.getSize() : -view.getSize());
        if (mOnRefreshListener2 != null) {
            if (end == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /** Negative padding puts the header before, and the footer after, what is shown. */
    private void updatePadding() {
        int start = mMode.permitsPullFromStart() ? -mHeaderLayout.getSize() : 0;
        int end = mMode.permitsPullFromEnd() ? -mFooterLayout.getSize() : 0;
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            setPadding(0, start, 0, end);
        } else {
            setPadding(start, 0, end, 0);
        }
    }

    /** A header or footer: a spinner shown while refreshing, and a label. */
    private static final class LoadingView extends LinearLayout {

        private final int size;
        private final String pullLabel;
        private final String releaseLabel;
        private final ProgressBar progress;
        private final TextView label;

        LoadingView(Context context, int size, String pullLabel, String releaseLabel) {
            super(context);
            this.size = size;
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setIndeterminate(true);
            label = new TextView(context);
            label.setPadding(size / 6, 0, 0, 0);
            addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            reset();
        }

        int getSize() {
            return size;
        }

        void showPull(boolean releaseWillRefresh) {
            label.setText(releaseWillRefresh ? releaseLabel : pullLabel);
        }

        void showRefreshing() {
            progress.setVisibility(View.VISIBLE);
            label.setText("正在加载...");
        }

        void reset() {
            progress.setVisibility(View.GONE);
            label.setText(pullLabel);
        }
    }
}
