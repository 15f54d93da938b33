/*
 * Holds the horizontal and vertical spacing for a tag cloud layout, read once from the
 * TagCloudLayout styleable attributes of a view's XML and adjustable afterwards through the
 * setters.
 */
package com.cyrotec.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cyrotec.R;

public class TagCloudConfiguration {

  private static final int DEFAULT_HORIZONTAL_SPACING = 5;
  private static final int DEFAULT_VERTICAL_SPACING = 10;

  private int horizontalSpacing;
  private int verticalSpacing;

  public TagCloudConfiguration(Context context, AttributeSet attributeSet) {
    // Attributes are read by styleable index 0 and 1. When one is absent, its default of 5 or 10
    // is returned unchanged as pixels, not scaled by density. The finally recycles the TypedArray
    // even if reading throws.
    TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TagCloudLayout);
    try {
      horizontalSpacing = a.getDimensionPixelSize(0,
          DEFAULT_HORIZONTAL_SPACING);
      verticalSpacing = a.getDimensionPixelSize(1,
          DEFAULT_VERTICAL_SPACING);
    } finally {
      a.recycle();
    }
  }

  public int getHorizontalSpacing() {
    return horizontalSpacing;
  }

  public void setHorizontalSpacing(int horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
  }

  public int getVerticalSpacing() {
    return verticalSpacing;
  }

  public void setVerticalSpacing(int verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }
}
