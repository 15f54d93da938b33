/*
 * Decodes a GIF from a raw resource into a Movie and plays it by redrawing on each animation
 * frame, taking the frame time from the uptime clock. pausedTime holds the position within the
 * loop: onDraw updates it while playing and keeps it while paused. On resume, setPaused moves
 * movieStart back so that playback continues from that same frame. onMeasure asks for the GIF's
 * size plus padding.
 */
package com.cyrotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, scaled to fit the view and centred, looping until paused. When
 * the GIF cannot be decoded the view draws nothing.
 */
public class GifView extends View {

    private Movie movie;
    /** Uptime at which the current loop started, adjusted on resume so playback continues. */
    private long movieStart;
    private int pausedTime;
    private boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie draws only through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int rawId) {
        InputStream in = getResources().openRawResource(rawId);
        try {
            // Movie.decodeStream returns null for data it cannot decode. onDraw then draws
            // nothing, and onMeasure falls back to the default size.
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Zero marks the loop as not started, so the next onDraw begins the new movie at its first
        // frame.
        movieStart = 0;
        pausedTime = 0;
        requestLayout();
        invalidate();
    }

    /** Stops the animation on its current frame (true) or lets it run on from there (false). */
    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            // Example: paused 400 ms into the loop and resumed at uptime 10000, movieStart becomes
            // 9600, so the next frame computes 400 ms again and carries on from there.
            movieStart = SystemClock.uptimeMillis() - pausedTime;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            // Elapsed time modulo the duration makes the animation loop: 2500 ms elapsed on a 1000
            // ms GIF gives a frame time of 500. A zero duration keeps the time at 0.
            pausedTime = duration > 0 ? (int) ((now - movieStart) % duration) : 0;
        }
        movie.setTime(pausedTime);

        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller of the two ratios fits the whole GIF into the padded area and keeps its
        // aspect ratio. Zero or negative space draws nothing.
        float scale = Math.min(availableWidth / movie.width(), availableHeight / movie.height());
        if (scale <= 0) {
            return;
        }
        float left = getPaddingLeft() + (availableWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (availableHeight - movie.height() * scale) / 2f;
        int save = canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);

        // The loop continues only while the GIF is playing and visible; setPaused(false) calls
        // invalidate to start it again.
        if (!paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
