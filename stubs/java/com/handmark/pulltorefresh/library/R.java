// Stand-in for Android-PullToRefresh's own resource class: the id the library gives the scroll
// view it wraps. Made at run time, so it cannot clash with an id of the app's resources.
package com.handmark.pulltorefresh.library;

import android.view.View;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int scrollview = View.generateViewId();

        private id() {
        }
    }
}
