/*
 * A switch view drawn entirely in code: a rounded track with a white knob at its right end when on
 * and at its left end when off. The view registers itself as its own click listener, so a tap
 * flips the state, redraws and reports the new state as 0 for on and 1 for off. setStatus only
 * changes what is drawn.
 */
package com.cyrotec.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a tap flips it and reports the new status to the listener (0 on, 1 off).
 * setStatus only shows a state and reports nothing.
 */
public class MySwitch extends View implements View.OnClickListener {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(MySwitch obj, int status);
	}

	private boolean on = false;
	private OnSwitchChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public MySwitch(Context context) {
		this(context, null);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setStatus(boolean on) {
		this.on = on;
		invalidate();
	}

	/** The state shown: true on. */
	public boolean getStatus() {
		return on;
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state is flipped before the listener runs, so getStatus called inside the callback
		// already returns the new state.
		on = !on;
		invalidate();
		if (listener != null) {
			// The code is inverted against the boolean: on sends 0 and off sends 1.
			listener.onSwitchChanged(this, on ? 0 : 1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp; resolveSize keeps an exact size from the parent or caps this one
		// at an at-most size. At density 2 the request is 104 by 60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height makes the track's ends semicircles and puts the knob's
		// centre one radius in from the chosen end.
		float radius = h / 2f;
		paint.setColor(on ? Color.rgb(0xE6, 0x3B, 0x4F) : Color.rgb(0xCC, 0xCC, 0xCC));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = on ? w - radius : radius;
		// The knob's radius is 3 px less than the track ends, which leaves a 3 px ring of track
		// colour around it.
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
