/*
 * Common base for these screens. onCreate registers the activity with the application's list,
 * styles the status bar, then calls the subclass's initLayout and the init hook in that order, so
 * init can rely on views set up by initLayout. onDestroy removes the registration. The
 * loading-dialog helpers share one lazily built view, which subclasses show and hide inside their
 * own frameLayout.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.StatusBarUtils;
import com.cyrotec.view.GifView;

public abstract class BaseActivity extends Activity {
    protected View view_diaog;
    public abstract void initLayout();
    protected FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyroTecApplication.getInstance().addActivity(this); // 当前activity推入栈中
        StatusBarUtils.setupStatusBar(this);

        initLayout();
        init();
    }

    public void init() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CyroTecApplication.getInstance().removeActivity(this); // 当前activity推出栈
        System.gc();
    }

    /**
     * Inflates the loading view only on the first call and returns the cached view afterwards, so
     * a width passed later has no effect. The gif is sized from 217 by 184 units scaled by the
     * width given on that first call.
     */
    protected View addDialogView(Context context, int width){
        if (view_diaog == null){
            view_diaog = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
            GifView showGif = (GifView) view_diaog.findViewById(R.id.gifView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showGif.getLayoutParams();
            layoutParams.width = CommonUtils.scaleTo720(217,width);
            layoutParams.height = CommonUtils.scaleTo720(184,width);
            showGif.setLayoutParams(layoutParams);
            showGif.setMovieResource(R.raw.load_dialog);
        }
        return view_diaog;
    }

    /**
     * Does nothing while frameLayout is null. addDialogView must have run first, and each add
     * should be paired with removeDialog, since a view can have only one parent.
     */
    protected void addDialog(){
        if (frameLayout!=null){
            frameLayout.addView(view_diaog);
        }
    }

    protected void removeDialog(){
        if (frameLayout!=null){
            frameLayout.removeView(view_diaog);
        }
    }
}
