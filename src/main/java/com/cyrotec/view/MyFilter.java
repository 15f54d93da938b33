package com.cyrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The filter panel of the result screens: one full-height list whose rows (set by the screen's
 * adapter) each hold one group of filter tabs.
 */
public class MyFilter extends LinearLayout {

    private NoScrollListView listview;

    public MyFilter(Context context) {
        this(context, null);
    }

    public MyFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listview = new NoScrollListView(context);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        listview.setVerticalScrollBarEnabled(false);
        addView(listview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public NoScrollListView getListview() {
        return listview;
    }
}
