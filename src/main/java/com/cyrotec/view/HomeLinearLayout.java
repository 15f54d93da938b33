package com.cyrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The LinearLayout around a tab page's list. It watches the vertical drags that pass through it
 * (without taking them) and tells its listener once per drag: a drag towards the top of the
 * screen (the list moves on) calls onBottomDown, a drag towards the bottom (the list goes back)
 * calls onBottomUp, so a bottom panel can hide or come back.
 */
public class HomeLinearLayout extends LinearLayout {

    public interface OnBottomAnimationListener {
        void onBottomUp();

        void onBottomDown();
    }

    private OnBottomAnimationListener onBottomAnimationListener;
    private final int touchSlop;
    private float downY;
    private boolean reported;

    public HomeLinearLayout(Context context) {
        this(context, null);
    }

    public HomeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBottomAnimationListener(OnBottomAnimationListener listener) {
        this.onBottomAnimationListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                reported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!reported && onBottomAnimationListener != null && Math.abs(dy) > touchSlop) {
                    reported = true;
                    if (dy < 0) {
                        onBottomAnimationListener.onBottomDown();
                    } else {
                        onBottomAnimationListener.onBottomUp();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
