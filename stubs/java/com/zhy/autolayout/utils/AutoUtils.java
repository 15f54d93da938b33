// Stand-in for AutoLayout's AutoUtils (com.zhy:autolayout): autoSize scales a view's fixed width
// and height, given in pixels of the design, to this screen. The design size is read from the
// manifest's <meta-data> "design_width" and "design_height", as AutoLayout does; without them the
// size is left as it is. A view is scaled once only, so recycled list rows are not scaled again.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private AutoUtils() {
    }

    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || !SCALED.add(view)) {
            return;
        }
        int[] design = designSize(view.getContext());
        if (design == null) {
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        if (lp.width > 0) {
            lp.width = (int) ((long) lp.width * metrics.widthPixels / design[0]);
        }
        if (lp.height > 0) {
            lp.height = (int) ((long) lp.height * metrics.heightPixels / design[1]);
        }
        view.setLayoutParams(lp);
    }

    private static int[] designSize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return null;
            }
            int width = meta.getInt("design_width", 0);
            int height = meta.getInt("design_height", 0);
            return width > 0 && height > 0 ? new int[] {width, height} : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
