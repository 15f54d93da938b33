/*
 * Supplies a vertical pull-to-refresh container around a scroll view. The base class builds the
 * inner view through createRefreshableView and asks isReadyForPullStart and isReadyForPullEnd
 * whether a pull may begin at the top or bottom. The inner view passes each over-scroll, with its
 * scrollable range, to OverscrollHelper so scrolling past an edge reaches the pull-to-refresh
 * logic.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.MoreTaoScrollView;

public class PullToRefreshCyroTecScrollView extends PullToRefreshBase<MoreTaoScrollView> {

	public PullToRefreshCyroTecScrollView(Context context) {
		super(context);
	}

	public PullToRefreshCyroTecScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshCyroTecScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshCyroTecScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected OverScrollScrollView createRefreshableView(Context context, AttributeSet attrs) {
		OverScrollScrollView scrollView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			scrollView = new OverScrollScrollView(context, attrs);
		} else {
			scrollView = new OverScrollScrollView(context, attrs);
		}

	    // Without an id Android does not save or restore the scroll view's state.
	    scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the top may start only when the content is scrolled fully up.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// Ready at the bottom once scrollY reaches content height minus this view's height,
			// e.g. 1500 - 600 = 900; with no child a pull from the end is never allowed.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@TargetApi(9)
	final class OverScrollScrollView extends MoreTaoScrollView {
		public OverScrollScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent) {

			// The normal over-scroll result is kept and returned unchanged; the call below only
			// reports the movement.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
					maxOverScrollY, isTouchEvent);

			OverscrollHelper.overScrollBy(PullToRefreshCyroTecScrollView.this, deltaX, scrollX, deltaY, scrollY, computeOverScrollAmount(),
					isTouchEvent);

			return returnValue;
		}

		private int computeOverScrollAmount() {
			int overscrollY = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// Scrollable range inside the padding, clamped at 0: child 1500, height 600 and
				// padding 20 top and bottom give 1500 - 560 = 940; content shorter than the view
				// gives 0.
				overscrollY = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return overscrollY;
		}
	}

}
