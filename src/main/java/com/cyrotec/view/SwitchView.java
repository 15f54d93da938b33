/*
 * Draws a pill-shaped track and a round knob from one boolean state. setState is the only way the
 * state changes when a listener is set. performClick either asks the listener or, with none set,
 * flips the state itself. onMeasure falls back to the dimension resources when the parent leaves
 * the size open.
 */
package com.cyrotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cyrotec.R;

/**
 * An on/off switch: a rounded track (green when on) with a round knob. A tap does not flip it by
 * itself when a listener is set: the listener is asked (toggleToOn from off, toggleToOff from on)
 * and calls setState once it accepts the change.
 */
public class SwitchView extends View {

    /**
     * Implementations decide whether to accept the change and must call setState themselves, or
     * the switch stays as it was.
     */
    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * The colours and default size are read once, at construction.
     */
    private final int onColor;
    private final int offColor;
    private final int knobColor;
    private final int defaultWidth;
    private final int defaultHeight;
    /**
     * Starts false, meaning off, until setState or a tap changes it.
     */
    private boolean state;
    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.view_switch_on);
        offColor = ContextCompat.getColor(context, R.color.view_switch_off);
        knobColor = ContextCompat.getColor(context, R.color.view_switch_knob);
        defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.view_switch_width);
        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.view_switch_height);
        // Being clickable lets View's own touch handling end a tap in performClick.
        setClickable(true);
    }

    public void setState(boolean on) {
        // Redraws only on a real change, so setting the same state again costs nothing.
        if (state != on) {
            state = on;
            invalidate();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    /** A tap (View's own touch handling ends in performClick) asks for the other state. */
    @Override
    public boolean performClick() {
        // super runs any OnClickListener and its accessibility work first; its return value is
        // passed through unchanged.
        boolean handled = super.performClick();
        if (onStateChangedListener != null) {
            if (state) {
                onStateChangedListener.toggleToOff();
            } else {
                onStateChangedListener.toggleToOn();
            }
        } else {
            // With no listener, a tap flips the state immediately.
            setState(!state);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the exact spec size when one is given, the smaller of the default and
        // the limit under AT_MOST, and the default when unspecified.
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing uses the content box inside the padding; a box with no room draws nothing.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height turns both ends of the track into semicircles.
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(state ? onColor : offColor);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob is inset by 8% of the height. For example, height 30 gives radius 15, inset 2.4
        // and a knob radius of 12.6.
        float inset = height * 0.08f;
        float knobRadius = radius - inset;
        // The knob's centre sits one radius in from the end, inside the round cap. With a track
        // from 0 to 60 and height 30, that is x = 15 when off and x = 45 when on.
        float cx = state ? track.right - radius : track.left + radius;
        paint.setColor(knobColor);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }
}
