/*
 * setAdapter moves the DataSetObserver from the old adapter to the new one and calls render.
 * render drops every child and adds one fresh view per item, passing null as convertView so no
 * view is reused. onMeasure and onLayout then walk the same children with the same wrap rule: a
 * tag starts a new row only if the current row already holds a tag and this one, with its gap,
 * would pass the usable width. Both passes skip GONE children.
 */
package com.cyrotec.tag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays out the views of an adapter as a tag cloud: left to right, wrapping to a new row when the
 * next tag does not fit. The gaps between tags and rows come from TagCloudConfiguration (styleable
 * TagCloudLayout). The views are rebuilt when the adapter reports a change.
 */
public class TagCloudLayout extends ViewGroup {

    private final TagCloudConfiguration configuration;
    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            render();
        }

        @Override
        public void onInvalidated() {
            render();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configuration = new TagCloudConfiguration(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering first stops the previous adapter's changes from re-rendering this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Renders even when the adapter is null, which just clears the children.
        render();
    }

    private void render() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, this));
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every tag stays on one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int horizontalSpacing = configuration.getHorizontalSpacing();
        int verticalSpacing = configuration.getVerticalSpacing();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The rowWidth > 0 test puts a tag wider than the limit alone on its own row instead
            // of leaving an empty row before it. Example: with a limit of 300, a row of 200, a gap
            // of 10 and a tag of 100, the sum is 310, which is more than 300, so the tag wraps.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + childWidth > maxRowWidth) {
                // The vertical gap goes only between rows, never above the first row.
                totalHeight += (firstRow ? 0 : verticalSpacing) + rowHeight;
                firstRow = false;
                usedWidth = Math.max(usedWidth, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Closes the last row, which the loop itself never wraps. With no visible children the
        // height stays 0 and only padding counts.
        if (rowWidth > 0) {
            totalHeight += (firstRow ? 0 : verticalSpacing) + rowHeight;
            usedWidth = Math.max(usedWidth, rowWidth);
        }

        // EXACTLY keeps the width the parent gave. Otherwise resolveSize fits the widest row plus
        // padding inside the limit.
        int width = widthMode == MeasureSpec.EXACTLY
                ? widthSize : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int horizontalSpacing = configuration.getHorizontalSpacing();
        int verticalSpacing = configuration.getVerticalSpacing();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same rule as onMeasure, where x > left padding means the row is not empty. Since x
            // equals left padding plus rowWidth plus gap, this test matches the measure test
            // whenever the layout gets its measured width.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Adds the gap after every tag. A trailing gap at the end of a row has no effect,
            // because the next row resets x.
            x += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
