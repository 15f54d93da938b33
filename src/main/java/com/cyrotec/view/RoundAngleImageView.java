/*
 * Clips the canvas to a rounded rectangle the size of the view before ImageView draws, then
 * restores the canvas, so only the picture inside that shape shows.
 */
package com.cyrotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrotec.R;

/**
 * An ImageView whose picture is drawn with rounded corners (radius view_round_angle_radius).
 */
public class RoundAngleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = context.getResources().getDimension(R.dimen.view_round_angle_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with no size draws nothing at all, including no background picture.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The bounds ignore padding, so the corners are rounded at the view's edge and not at the
        // image's edge.
        bounds.set(0, 0, getWidth(), getHeight());
        // The path is reused on every draw, so it is reset first; otherwise each frame would add
        // another rectangle.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip from affecting drawing that happens
        // after onDraw.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
