/*
 * Bottom popup with three text buttons, each wired to a listener passed into the constructor. The
 * content view lives in a static field shared by all instances, and initpop must inflate it first
 * because both the super constructor and the button field initializers read it. The class is
 * abstract, so callers create it through a subclass.
 */
package com.cyrotec.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotec.R;

/**
 * 拍照/相册选项
 */
public abstract class TakePhotoPop extends PopupWindow {
    /**
     * Set only by initpop; each later initpop call replaces it for instances created afterwards.
     */
    static View view;

    private TextView btn_getphtot = (TextView) view.findViewById(R.id.tv_openpictures);
    private TextView btn_takephtot = (TextView) view.findViewById(R.id.tv_takephoto);
    private TextView btn_cancle = (TextView) view.findViewById(R.id.tv_cancle);

    public TextView getBtn_getphtot() {
        return btn_getphtot;
    }

    public void setBtn_getphtot(TextView btn_getphtot) {
        this.btn_getphtot = btn_getphtot;
    }

    public TextView getBtn_takephtot() {
        return btn_takephtot;
    }

    public void setBtn_takephtot(TextView btn_takephtot) {
        this.btn_takephtot = btn_takephtot;
    }

    public TextView getBtn_cancle() {
        return btn_cancle;
    }

    public void setBtn_cancle(TextView btn_cancle) {
        this.btn_cancle = btn_cancle;
    }

    public static View initpop(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.pop_takepicture, null);
        return view;
    }

    public TakePhotoPop(View.OnClickListener btn_getphtotonclick, View.OnClickListener btn_takephtotclick,
            View.OnClickListener btn_cancleonclick) {
        // Runs before the field initializers, so view must already be set; the popup fills the
        // width, wraps its height and is focusable.
        super(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        btn_getphtot.setOnClickListener(btn_getphtotonclick);
        btn_takephtot.setOnClickListener(btn_takephtotclick);
        btn_cancle.setOnClickListener(btn_cancleonclick);
    }

    /**
     * Anchors the popup at the bottom of parent's window with no offset.
     */
    public void show(View parent) {
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public abstract class btn_getphtotonclick implements View.OnClickListener {

    }

    public abstract class btn_takephtotclick implements View.OnClickListener {

    }

    public abstract class btn_cancleonclick implements View.OnClickListener {

    }
}
