package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that PullToRefreshCyroTecScrollView wraps. It is a plain vertical ScrollView;
 * the wrapper subclasses it to pass overscroll on to OverscrollHelper.
 */
public class MoreTaoScrollView extends ScrollView {

	public MoreTaoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
