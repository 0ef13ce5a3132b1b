/*
 * Date-range picker popup built on a content view supplied by the caller, which must contain every
 * id looked up here. Both dates start at today. Each DatePicker change goes to the start or end
 * date according to mType, and tapping the start or end row switches mType and recolors both rows.
 * Confirm asks DateUtils whether the end date is bigger than the start. If so, it dismisses and
 * hands both strings to OnCommitDate; otherwise it shows a toast and stays open.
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
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.utils.DateUtils;

import java.util.Calendar;

public class SelectTimePopupWindow extends PopupWindow {
    private DatePicker dp;
    private Context mContext;
    private String mType = "0";   //0选择开始时间  1选择结束时间
    private final TextView tv_startTime;
    private final TextView tv_endTime;
    private final TextView tv_startTimeTitle;
    private final TextView tv_endimeTitle;
    private final TextView tv_cancel;
    private final TextView tv_ok;
    /**
     * Today's date at construction, with a 1-based month. It never changes afterwards and only
     * seeds the labels, the date strings and the picker.
     */
    private final int year;
    private final int month;
    private final int day;
    /**
     * Dates are kept as year-month-day with no zero padding, so a single-digit month or day stays
     * one digit. This is the form passed to DateUtils and to the callback.
     */
    private String mStartDate;
    private String mEndDate;
    private OnCommitDate mOnCommitDate;
    private final LinearLayout ll_startTime;
    private final LinearLayout ll_endTime;
    private final LinearLayout ll_outside;

    /**
     * The width and height go straight to PopupWindow. mOnCommitDate must be non-null, since
     * confirm calls it without a check.
     */
    public SelectTimePopupWindow(View contentView, Context mContext, int width, int height, OnCommitDate mOnCommitDate) {
        super(contentView, width, height);
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.mContext = mContext;
        this.mOnCommitDate = mOnCommitDate;
        dp = (DatePicker) contentView.findViewById(R.id.dp);
        tv_startTime = (TextView) contentView.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) contentView.findViewById(R.id.tv_endTime);
        tv_startTimeTitle = (TextView) contentView.findViewById(R.id.tv_startTimeTitle);
        tv_endimeTitle = (TextView) contentView.findViewById(R.id.tv_endimeTitle);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for display; the picker below needs the
        // 0-based value back, hence month - 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tv_startTime.setText(year + "年" + month + "月" + day + "日");
        tv_endTime.setText(year + "年" + month + "月" + day + "日");
        mStartDate = year + "-" + month + "-" + day;
        mEndDate = year + "-" + month + "-" + day;
        dp.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                // The listener gets a 0-based month in i1, so it is shifted to 1-based to match
                // the stored strings.
                showDate(i, i1 + 1, i2);
            }
        });
        ll_startTime = (LinearLayout) contentView.findViewById(R.id.ll_startTime);
        ll_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType = "0";
                // The tapped row takes the highlight color and the other row goes back to the
                // plain color, showing which date the picker now edits.
                tv_startTime.setTextColor(Color.parseColor("#058cef"));
                tv_startTimeTitle.setTextColor(Color.parseColor("#058cef"));
                tv_endTime.setTextColor(Color.parseColor("#333333"));
                tv_endimeTitle.setTextColor(Color.parseColor("#333333"));
            }
        });
        ll_endTime = (LinearLayout) contentView.findViewById(R.id.ll_endTime);
        ll_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType = "1";
                tv_startTime.setTextColor(Color.parseColor("#333333"));
                tv_startTimeTitle.setTextColor(Color.parseColor("#333333"));
                tv_endTime.setTextColor(Color.parseColor("#058cef"));
                tv_endimeTitle.setTextColor(Color.parseColor("#058cef"));
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arguments are end first, then start.
                if (DateUtils.isDateOneBigger(mEndDate, mStartDate)) {
                    // The popup is closed before the callback runs.
                    dismiss();
                    mOnCommitDate.onCommitDate(mStartDate, mEndDate);
                } else {
                    Toast.makeText(mContext, "结束时间需大于开始时间", Toast.LENGTH_LONG).show();
                }
            }
        });
        ll_outside = (LinearLayout) contentView.findViewById(R.id.ll_outside);
        ll_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void showDate(int year, int month, int day) {
        // The parameters shadow the year, month and day fields, which keep today's date. Any mType
        // other than "0" updates the end date.
        if (mType.equals("0")) {
            mStartDate = year + "-" + month + "-" + day;
            tv_startTime.setText(year + "年" + month + "月" + day + "日");
        } else {
            mEndDate = year + "-" + month + "-" + day;
            tv_endTime.setText(year + "年" + month + "月" + day + "日");
        }
    }

    public interface OnCommitDate {
        void onCommitDate(String startDate, String EndDate);
    }

}
