/*
 * Crop view built from a child ImageView in MATRIX scale mode and a single Matrix that maps bitmap
 * pixels to view coordinates. resetMatrix places the frame and applies the smallest scale that
 * covers it. Pinches, through the ScaleGestureDetector, and drags both post changes to that
 * matrix, call keepFrameCovered and then push the matrix to the ImageView. The layout takes every
 * touch away from its child. dispatchDraw shades around the frame on top of the picture, and
 * clip() maps the frame back through the inverted matrix to cut the bitmap.
 */
package com.cyrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrotec.R;

/**
 * Avatar cropping view: a picture the user drags and pinches under a fixed square frame (the
 * width of the view less view_clip_horizontal_padding on each side, centred), with the area
 * outside the frame shaded. The picture always covers the frame, and clip() returns the part of
 * it inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Zoom is capped at four times minScale, the scale that just covers the frame.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so that scale events allocate nothing.
     */
    private final float[] values = new float[9];
    private final RectF frame = new RectF();
    private final int horizontalPadding;
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadePath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float minScale;
    private float lastX;
    private float lastY;
    private int lastPointerCount;
    /**
     * Stays false until resetMatrix has fitted a bitmap with a non-zero size; clip() refits first
     * while it is false.
     */
    private boolean matrixReady;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.view_clip_horizontal_padding);
        shadePaint.setColor(ContextCompat.getColor(context, R.color.view_clip_shade));
        borderPaint.setColor(ContextCompat.getColor(context, R.color.view_clip_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (bitmap == null) {
                    return false;
                }
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The new scale is clamped into minScale to 4 x minScale and turned back into a
                // factor. For example, at scale 1.0 with minScale 1.0, a pinch factor of 0.8
                // targets 0.8, is clamped to 1.0 and posts a factor of 1.0.
                float target = Math.max(minScale, Math.min(minScale * MAX_SCALE_FACTOR, scale * factor));
                factor = target / scale;
                // The picture scales about the fingers' focus point; keepFrameCovered then shifts
                // it back over any gap this opened at the frame.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Shows the picture to crop, scaled so that it just covers the frame and centred on it. */
    public void setZoomImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        matrixReady = false;
        // Before the first layout the size is zero, so the fit is left to onSizeChanged, which
        // refits whenever a bitmap is set.
        if (getWidth() > 0 && getHeight() > 0) {
            resetMatrix();
        } else {
            requestLayout();
        }
    }

    /** The part of the picture inside the frame, at the picture's own resolution. */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        if (!matrixReady) {
            resetMatrix();
        }
        Matrix inverse = new Matrix();
        // The inverse maps the frame from view coordinates back to bitmap pixels; intersect trims
        // any rounding overshoot past the bitmap edges.
        matrix.invert(inverse);
        RectF source = new RectF(frame);
        inverse.mapRect(source);
        Rect crop = new Rect();
        source.round(crop);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            // If the mapped frame misses the bitmap entirely, the result falls back to the whole
            // bitmap.
            return Bitmap.createBitmap(bitmap);
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            resetMatrix();
        }
    }

    private void updateFrame() {
        float width = getWidth();
        float height = getHeight();
        // The square's side is the width less padding on both sides, capped by the height. For
        // example, 1080 by 1500 px with 60 px padding gives 960. If the padding leaves no room,
        // the side falls back to the shorter side of the view.
        float side = Math.min(width - 2 * horizontalPadding, height);
        if (side <= 0) {
            side = Math.min(width, height);
        }
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        frame.set(left, top, left + side, top + side);
    }

    private void resetMatrix() {
        updateFrame();
        matrix.reset();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // When the frame is empty, the bitmap's longer side is used instead, which makes
            // minScale 1.
            float side = frame.width() > 0 ? frame.width() : Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The larger ratio makes the bitmap's shorter side fill the frame. A 960 frame and a
            // 2000 by 1500 bitmap give max(0.48, 0.64) = 0.64, which yields a 1280 by 960 image.
            minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            matrix.postScale(minScale, minScale);
            // This translation puts the centre of the scaled bitmap on the centre of the frame.
            float dx = frame.centerX() - bitmap.getWidth() * minScale / 2f;
            float dy = frame.centerY() - bitmap.getHeight() * minScale / 2f;
            matrix.postTranslate(dx, dy);
            matrixReady = true;
        }
        imageView.setImageMatrix(matrix);
        invalidate();
    }

    private float currentScale() {
        matrix.getValues(values);
        // The matrix only ever gets uniform scales and translations, so MSCALE_X alone is the
        // current scale.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back so that no part of the frame is left uncovered. */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Each axis is corrected at most once, and a gap on the left or top takes precedence. The
        // scale never drops below minScale, so the picture is at least as large as the frame and
        // one shift closes the gap.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch goes to this layout's onTouchEvent, so the child ImageView never receives
        // any.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no picture the gesture is refused; after a false return on the down event, the
            // rest of that gesture is not delivered here.
            return false;
        }
        // The detector sees each event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);

        // Drag by the centre of all fingers, restarting whenever the number of fingers changes.
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // Re-basing the last point whenever the finger count changes stops the jump in the centre
        // point from moving the picture.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = pointerCount;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While a pinch is going on, only the scale listener moves the picture.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepFrameCovered();
                    imageView.setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count to zero makes the next gesture start from its own point.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // If the view is drawn before any bitmap is set, the frame is still empty, so it is
        // computed here for the shade.
        if (frame.isEmpty()) {
            updateFrame();
        }
        shadePath.reset();
        // An even-odd fill over the view rectangle plus the frame rectangle leaves the frame
        // itself unshaded.
        shadePath.setFillType(Path.FillType.EVEN_ODD);
        shadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shadePath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shadePath, shadePaint);
        // The border uses the 1 dp stroke width set in the constructor.
        canvas.drawRect(frame, borderPaint);
    }
}
