/*
 * Shows a popup with a DatePicker for choosing a service start date and hands the choice to
 * OnCommitDate as a yyyy-MM-dd string. The constructor does all the wiring. It reads today's date,
 * labels both the start and end rows with it, limits the picker to tomorrow onward, and keeps
 * mStartDate in step with the picker through showDate. Tapping either row only moves the highlight
 * and sets mType. OK dismisses the popup and passes mStartDate to the callback, while cancel and
 * the outside area just dismiss it.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarero.chamahushi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StartServicePopupWindow extends PopupWindow {

    private Context mContext;
    private OnCommitDate mOnCommitDate;
    private DatePicker dp;

    private final TextView tv_startTime;
    private final TextView tv_endTime;
    private final TextView tv_startTimeTitle;
    private final TextView tv_endimeTitle;
    private final TextView tv_cancel;
    private final TextView tv_ok;
    private final LinearLayout ll_startTime;
    private final LinearLayout ll_endTime;
    private final LinearLayout ll_outside;

    /**
     * Today's date, captured once at construction. The month is 1-based, unlike Calendar.MONTH, so
     * each Calendar call below subtracts 1 again.
     */
    private final int year;
    private final int month;
    private final int day;

    private String mType = "0";

    private String mStartDate;
    private String mEndDate;

    public StartServicePopupWindow(View contentView, Context context, int width, int height, OnCommitDate onCommitDate) {
        // A non-null background together with setOutsideTouchable lets touches outside the window
        // dismiss it.
        super(contentView, width, height);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        mContext = context;
        mOnCommitDate = onCommitDate;

        dp = (DatePicker) contentView.findViewById(R.id.dp);

        tv_startTime = (TextView) contentView.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) contentView.findViewById(R.id.tv_endTime);
        tv_startTimeTitle = (TextView) contentView.findViewById(R.id.tv_startTimeTitle);
        tv_endimeTitle = (TextView) contentView.findViewById(R.id.tv_endimeTitle);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        tv_startTime.setText(year + "年" + month + "月" + day + "日");
        tv_endTime.setText(year + "年" + month + "月" + day + "日");

        // The picker opens on tomorrow, so that is the date until the user moves it.
        showDate(year, month, day + 1);
        // Today in yyyy-M-d form without zero padding, unlike the padded mStartDate.
        mEndDate = year + "-" + (month) + "-" + day;

        // earliest selectable date is tomorrow
        Calendar minCalendar = Calendar.getInstance();
        // Calendar is lenient, so day + 1 past the month's end rolls over: day 31 of a 31-day
        // month becomes the 1st of the next month. The minimum keeps the current time of day.
        minCalendar.set(year, month - 1, day + 1);
        dp.setMinDate(minCalendar.getTime().getTime());
        dp.init(year, month - 1, day + 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so March arrives as 2, is passed on as 3, and showDate
                // turns it back into 2.
                showDate(year, monthOfYear + 1, dayOfMonth);
            }
        });

        ll_startTime = (LinearLayout) contentView.findViewById(R.id.ll_startTime);
        ll_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType "0" marks the start row as active: its labels turn blue and the end row's
                // labels turn dark grey.
                mType = "0";
                tv_startTime.setTextColor(Color.parseColor("#058cef"));
                tv_startTimeTitle.setTextColor(Color.parseColor("#058cef"));
                tv_endTime.setTextColor(Color.parseColor("#333333"));
                tv_endimeTitle.setTextColor(Color.parseColor("#333333"));
            }
        });

        ll_endTime = (LinearLayout) contentView.findViewById(R.id.ll_endTime);
        ll_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the start row: mType becomes "1" and the highlight moves to the end
                // labels.
                mType = "1";
                tv_startTime.setTextColor(Color.parseColor("#333333"));
                tv_startTimeTitle.setTextColor(Color.parseColor("#333333"));
                tv_endTime.setTextColor(Color.parseColor("#058cef"));
                tv_endimeTitle.setTextColor(Color.parseColor("#058cef"));
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the last date the picker reported, or tomorrow if the picker
                // was never moved. It must not be null, since it is called unconditionally.
                dismiss();
                mOnCommitDate.onCommitDate(mStartDate);
            }
        });

        // Tapping this area dismisses the popup without committing a date.
        ll_outside = (LinearLayout) contentView.findViewById(R.id.ll_outside);

        ll_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Formats a date with a 1-based month as zero-padded yyyy-MM-dd into mStartDate, so month 3,
     * day 5 becomes yyyy-03-05. Out-of-range days roll over as Calendar allows.
     */
    private void showDate(int year, int month, int day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        mStartDate = format.format(calendar.getTime());
    }

    /**
     * Receives the committed start date string when OK is tapped.
     */
    public interface OnCommitDate {
        void onCommitDate(String date);
    }
}
