package com.cyrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.R;

/**
 * The common title bar: a back arrow (id back) on the left, the title in the middle, and on the
 * right an optional text (id tv_right_title) or image (id tv_right_image), both hidden until a
 * screen shows them. The screen registers itself as click listener and switches on those ids.
 */
public class GeneralReturn extends FrameLayout {

    private View tag_btn;
    private ImageView back;
    private TextView tv_title;
    private TextView tv_right_title;
    private ImageView tv_right_image;

    public GeneralReturn(Context context) {
        this(context, null);
    }

    public GeneralReturn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralReturn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_general_return, this, true);
        tag_btn = findViewById(R.id.tag_btn);
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        tv_right_image = (ImageView) findViewById(R.id.tv_right_image);
    }

    /** The bar itself, whose background is the bar colour. */
    public View getTag_btn() {
        return tag_btn;
    }

    public ImageView getBack() {
        return back;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public TextView getTv_right_title() {
        return tv_right_title;
    }

    public ImageView getTv_right_image() {
        return tv_right_image;
    }
}
