/*
 * Manages a LoadingFooter at the end of a RecyclerView that uses
 * HeaderAndFooterRecyclerViewAdapter. updateFooterState creates or updates the footer and scrolls
 * to it, setFooterState only changes an existing footer, and getFooterState reads it. Any other
 * adapter is left alone, and its state reads as Normal. Each method casts the adapter's footer to
 * LoadingFooter.
 */
package com.cyrotec.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;

/**
 * @功能描述 RecyclerView底部加载状态工具类
 */
public class RecyclerFooterUtils {

	public static void updateFooterState(Activity activity, RecyclerView recyclerView, final int ITEM_COUNT, LoadingFooter.State state, View.OnClickListener onClickListener) {
		// Does nothing once the activity is finishing, or when the inner adapter holds fewer than
		// ITEM_COUNT items. With ITEM_COUNT 10 and 7 items, a first page shorter than a full page
		// gets no footer.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
		if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
			if (adapter.getInnerAdapter().getItemCount() < ITEM_COUNT) {
				return;
			} else {
				if (adapter.getFooterViewsCount() > 0) {
					LoadingFooter footerView = (LoadingFooter) adapter.getFooterView();
					footerView.setState(state);
					// The click listener is attached only in the NetWorkError state.
					if (state == LoadingFooter.State.NetWorkError) {
						footerView.setOnClickListener(onClickListener);
					}
					// Scrolling to the last adapter position brings the footer into view.
					recyclerView.scrollToPosition(adapter.getItemCount() - 1);
				} else {
					LoadingFooter footerView = new LoadingFooter(activity);
					footerView.setState(state);
					if (state == LoadingFooter.State.NetWorkError) {
						footerView.setOnClickListener(onClickListener);
					}
					adapter.addFooterView(footerView);
					recyclerView.scrollToPosition(adapter.getItemCount() - 1);
				}
			}
		}
	}

	/**
	 * Returns Normal when there is no footer or the adapter is of another type.
	 */
	public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
		RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
		if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
			if (adapter.getFooterViewsCount() > 0) {
				LoadingFooter footerView = (LoadingFooter) adapter.getFooterView();
				return footerView.getState();
			} else {
				return LoadingFooter.State.Normal;
			}
		}
		return LoadingFooter.State.Normal;
	}

	/**
	 * Unlike updateFooterState, this never creates a footer, never scrolls and never sets a click
	 * listener.
	 */
	public static void setFooterState(RecyclerView recyclerView, LoadingFooter.State state) {
		RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
		if (outerAdapter != null && outerAdapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) outerAdapter;
			if (adapter.getFooterViewsCount() > 0) {
				LoadingFooter footerView = (LoadingFooter) adapter.getFooterView();
				footerView.setState(state);
			}
		}
	}
}
