/*
 * Reads the incoming date, parses it strictly, and shows it on the DatePicker. When the right
 * title text is tapped, it rebuilds the string from the picker's fields and returns it. Both title
 * bar controls share one onClick, which routes by view id.
 */
package com.cyrotec.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.cyrotec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picking screen (birthdays). It starts on the "time" extra (yyyy-MM-dd), or on today when
 * that is missing or unreadable. "确定" answers result code 80 with the picked date as "time"
 * (yyyy-MM-dd); the back arrow closes it without an answer.
 */
public class SettingTime extends Activity implements View.OnClickListener {

    /**
     * Callers must check for this code and not RESULT_OK.
     */
    private static final int RESULT_TIME = 80;
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_time);

        GeneralReturn titleBar = (GeneralReturn) findViewById(R.id.rg_title);
        titleBar.getTv_title().setText(R.string.view_setting_time_title);
        titleBar.getTv_right_title().setText(R.string.view_setting_time_ok);
        titleBar.getTv_right_title().setVisibility(View.VISIBLE);
        // The back arrow and the right title both come to onClick, which tells them apart by id.
        titleBar.getBack().setOnClickListener(this);
        titleBar.getTv_right_title().setOnClickListener(this);

        datePicker = (DatePicker) findViewById(R.id.dp_setting_time);
        Calendar calendar = Calendar.getInstance();
        String time = getIntent().getStringExtra("time");
        if (time != null && time.length() > 0) {
            // Locale.US keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            // Strict parsing makes an impossible date such as "2019-02-30" throw instead of
            // rolling over to March 2.
            format.setLenient(false);
            try {
                calendar.setTime(format.parse(time));
            } catch (ParseException e) {
                // On a parse failure the calendar still holds today, so the picker opens on today.
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, as DatePicker expects, so it passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no intent.
                finish();
                break;
            case R.id.tv_right_title:
                // Clearing focus commits a value still being typed into one of the picker's fields
                // before it is read.
                datePicker.clearFocus();
                // getMonth is zero-based, hence the +1. For example, year 2020, month 2, day 5
                // becomes "2020-03-05".
                String time = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                Intent intent = new Intent();
                intent.putExtra("time", time);
                setResult(RESULT_TIME, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
