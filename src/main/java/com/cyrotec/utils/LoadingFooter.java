/*
 * A list footer that shows one of four states: nothing, a loading spinner with text, a network
 * error view, or an end-of-list view. Each non-Normal view lives in a ViewStub that is inflated
 * the first time its state is entered and afterwards only toggled between VISIBLE and GONE. The
 * inflated view is cached in a field because the stub leaves the hierarchy once inflated.
 * changeState hides the other views, then shows or hides the target according to showView.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;

/**
 * 加载中、没有网络、没有更多了等状态
 * 
 */
public class LoadingFooter extends RelativeLayout {

    /**
     * The footer starts as Normal with every stub view uninflated. The Normal branch copes with
     * that through its null checks.
     */
    protected State state = State.Normal;
    private ProgressBar progressBar;

    private TextView loadingText;

    private View loadingView;
    private View networkErrorView;
    private View endView;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.sample_common_list_footer, this);
        setOnClickListener(null);
        // Because state already starts as Normal, this call returns at the equality check and
        // changes nothing.
        changeState(State.Normal, true);
    }

    public State getState() {
        return state;
    }

    public void setState(State status) {
        changeState(status, true);
    }

    /**
     * 
     * @param status
     *            要切换到的状态
     * @param showView
     *            是否显示ViewStub
     */
    public void changeState(State status, boolean showView) {
        // Re-entering the current state is ignored even when showView differs. A hidden Loading
        // view is therefore not revealed by requesting Loading again; the footer must pass through
        // another state first.
        if (state == status)
            return;
        state = status;
        switch (status) {
        case Normal:
            setOnClickListener(null);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (endView != null) {
                endView.setVisibility(View.GONE);
            }
            if (networkErrorView != null) {
                networkErrorView.setVisibility(View.GONE);
            }
            break;

        case Loading:
            setOnClickListener(null);
            if (endView != null) {
                endView.setVisibility(View.GONE);
            }
            if (networkErrorView != null) {
                networkErrorView.setVisibility(View.GONE);
            }
            if (loadingView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.loading_viewstub);
                loadingView = viewStub.inflate();

                // The progress bar and text are looked up only at inflation. Later Loading entries
                // reuse these references.
                progressBar = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
                loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            // This overrides the VISIBLE set just above, so showView alone decides the final
            // visibility.
            loadingView.setVisibility(showView ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.list_footer_loading);
            break;

        // Unlike the other three states, this branch leaves any click listener in place.
        case NetWorkError:
        	if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (endView != null) {
                endView.setVisibility(View.GONE);
            }
            if (networkErrorView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.network_error_viewstub);
                networkErrorView = viewStub.inflate();
            } else {
            	networkErrorView.setVisibility(View.VISIBLE);
            }
            networkErrorView.setVisibility(showView ? View.VISIBLE : View.GONE);
            break;
        case TheEnd:
            setOnClickListener(null);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (networkErrorView != null) {
                networkErrorView.setVisibility(View.GONE);
            }

            if (endView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.end_viewstub);
                endView = viewStub.inflate();
            } else {
                endView.setVisibility(View.VISIBLE);
            }
            endView.setVisibility(showView ? View.VISIBLE : View.GONE);
            break;
        }
    }

    public static enum State {
        Normal, TheEnd, Loading, NetWorkError
    }
}
