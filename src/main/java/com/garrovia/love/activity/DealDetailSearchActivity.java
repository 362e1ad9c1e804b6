/*
 * Lets the user pick a start and end date and opens DealDetailListActivity with them. initView
 * defaults the range to seven days ago through today. Each date is stored as a year, a zero-based
 * month and a day, plus a yyyy-MM-dd string shown in a TextView. Tapping either row records which
 * side is being edited in type, then opens a DatePickerDialog seeded with that side's date;
 * MyDatePickerDialog reads type to update the matching fields. searchDetail passes the two strings
 * as the startDate and endDate extras.
 */
package com.garrovia.love.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.widget.MyTitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DealDetailSearchActivity extends BaseActivity implements View.OnClickListener{

    private MyTitleView myTitleView;
    private RelativeLayout start_layout, end_layout;
    private TextView start_time, end_time;
    /**
     * Set by onClick before the dialog opens and read later in onDateSet; holds TYPE_START or
     * TYPE_END.
     */
    private int type;//1开始时间，2结束时间
    private static final int TYPE_START = 1;
    private static final int TYPE_END = 2;
    /**
     * Months are zero-based, as in Calendar and DatePicker. These 1990 values are overwritten in
     * initView before any dialog can open.
     */
    private int startYear = 1990, startMonth = 1, startDay = 1, endYear = 1990, endMonth = 1, endDay = 1;
    private String startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealdetail_search);
        initView();
    }

    private void initView(){
        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle("账户详情");
        myTitleView.setLeftVisibility(View.VISIBLE);
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        start_layout = (RelativeLayout) findViewById(R.id.start_layout);
        end_layout = (RelativeLayout) findViewById(R.id.end_layout);

        start_layout.setOnClickListener(this);
        end_layout.setOnClickListener(this);

        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        // Calendar.add rolls across month and year boundaries, e.g. March 3 becomes February 24,
        // or February 25 in a leap year.
        ca.add(Calendar.DATE, -7);
        // Only the year, month and day are read from the returned Calendar.
        Calendar calendar = DateUtils.getYMD(DateUtils.date2String(ca.getTime(), "yyyy-MM-dd"));
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Adds 1 because MONTH is zero-based, and pads to two digits, so month 0 and day 5 give
        // ...-01-05.
        startDate = startYear + "-" + String.format("%02d", (startMonth + 1)) + "-" + String.format("%02d", startDay);
        start_time.setText(startDate);

        calendar = DateUtils.getYMD(new Date());
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endDate = endYear + "-" + String.format("%02d",(endMonth + 1)) + "-" + String.format("%02d",endDay);
        end_time.setText(endDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_layout:
                type = TYPE_START;
                showDatePickerDialog();
                break;
            case R.id.end_layout:
                type = TYPE_END;
                showDatePickerDialog();
                break;
        }
    }

    //弹出选择日期
    private void showDatePickerDialog() {
        DatePickerDialog mDatePicker = null;
        // The dialog opens on the date last chosen for that side.
        if (type == TYPE_START) {
            mDatePicker = new DatePickerDialog(this,
                    new MyDatePickerDialog(), startYear, startMonth, startDay);
        } else {
            mDatePicker = new DatePickerDialog(this,
                    new MyDatePickerDialog(), endYear, endMonth, endDay);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DatePicker datePicker = mDatePicker.getDatePicker();
        // Caps both pickers at today's date, converted by DateUtils from today's yyyy-MM-dd string
        // to a long, so no future date can be chosen.
        datePicker.setMaxDate(DateUtils.transferStringDateToLong("yyyy-MM-dd",sdf.format(new Date())));
        mDatePicker.show();
    }

    /**
     * Takes a View, matching the signature Android requires for an android:onClick handler. It
     * sends whatever startDate and endDate currently hold, which are the defaults if nothing was
     * picked.
     */
    public void searchDetail(View view){
        Intent intent = new Intent(this, DealDetailListActivity.class);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        startActivity(intent);
    }

    /**
     * An inner, non-static class so it can write the activity's fields; it tells start from end
     * only by the current value of type.
     */
    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (type == TYPE_START) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                // Both the picker fields and the string are updated, so reopening the dialog shows
                // this choice and searchDetail sends it.
                startDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                start_time.setText(startDate);
            } else {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                endDate = year + "-" + String.format("%02d",(monthOfYear+1)) + "-" + String.format("%02d",dayOfMonth);
                end_time.setText(endDate);
            }

        }

    }
}
