package com.cyrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrotec.R;

/**
 * Overlay shown instead of a screen's content when there is no network, no data or an error. The
 * screen picks the picture (no_net, no_data_..., no_delete_...) and listens for taps on it
 * (id image_no_data) to retry.
 */
public class NoNetView extends FrameLayout {

    private ImageView image_no_data;

    public NoNetView(Context context) {
        this(context, null);
    }

    public NoNetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_no_net, this, true);
        image_no_data = (ImageView) findViewById(R.id.image_no_data);
    }

    public ImageView getImage_no_data() {
        return image_no_data;
    }
}
