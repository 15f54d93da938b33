/*
 * Builds a custom confirm dialog from one shared layout with sure and cancel buttons and a text
 * field. Each call overwrites the static dialog, button and text fields. Callers reach the most
 * recent dialog through them after the call returns, for example to read texts or dismiss dialog.
 */
package com.cyrotec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrotec.R;

/**
 * 提示框
 */
public class ToolsClass {

    public static Dialog dialog;
    public static Button btnCancel, btnsure;
    public static ListView list;
    public static EditText texts;

    public static void DialogCancelOrder(final Context context, android.view.View.OnClickListener surel,
            android.view.View.OnClickListener cancell) {
        // 自定义Dialog布局
        View customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);

        // A plain Dialog here, unlike the AlertDialog in the overloads below; touches outside it
        // do not close it.
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Content is set after show, replacing whatever layout the dialog installed while showing.
        dialog.getWindow().setContentView(customLayout);
        // A fully transparent color (0), so only the custom layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        btnCancel = (Button) customLayout.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setOnClickListener(cancell);
        btnsure = (Button) customLayout.findViewById(R.id.dialog_btn_sure);
        btnsure.setOnClickListener(surel);
        texts = (EditText) customLayout.findViewById(R.id.text_dialog_cancel_order);
    }

    public static void DialogSurelOrder(final Context context, String ordernum, String suretext, String cancletext,
            android.view.View.OnClickListener surel, android.view.View.OnClickListener cancell) {
        // 自定义Dialog布局
        View customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);

        // This variant allows outside-touch cancelling and keeps the default window background; it
        // also sets both button captions.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(customLayout);

        btnCancel = (Button) customLayout.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setText(cancletext);
        btnCancel.setOnClickListener(cancell);
        btnsure = (Button) customLayout.findViewById(R.id.dialog_btn_sure);
        btnsure.setOnClickListener(surel);
        btnsure.setText(suretext);
        texts = (EditText) customLayout.findViewById(R.id.text_dialog_cancel_order);

    }

    public static void DialogSurelOrder(final Context context, String ordernum, String suretext, String cancletext,
            android.view.View.OnClickListener surel, android.view.View.OnClickListener cancell, int type) {
        // 自定义Dialog布局
        View customLayout = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(customLayout);

        btnCancel = (Button) customLayout.findViewById(R.id.dialog_btn_cancel);
        btnCancel.setText(cancletext);
        btnCancel.setOnClickListener(cancell);
        btnsure = (Button) customLayout.findViewById(R.id.dialog_btn_sure);
        btnsure.setOnClickListener(surel);
        btnsure.setText(suretext);
        // Besides the captions, this variant pre-fills the text field with ordernum, so the user
        // sees it and can edit it.
        texts = (EditText) customLayout.findViewById(R.id.text_dialog_cancel_order);
        texts.setText(ordernum);
    }
}
