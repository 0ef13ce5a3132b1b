/*
 * Shows buying and selling totals and per-product rows for a date range, fetched from the server
 * for the id passed in the starting Intent. The range lives in mStartDate and mEndDate. The day,
 * week, month and quarter tabs, the custom date picker and the defaults in initView all write it,
 * and report() reads it, sends the request and rebuilds both product lists from the reply.
 * initView must run before report, because report needs the dates and the list containers that
 * initView sets up. Tabs fetch at once, while a custom range from the picker only updates the
 * labels and clears the tab highlight until the search button is pressed.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.DataStatisticalBean;
import com.quarero.chamahushi.bean.ProductClassBean;
import com.quarero.chamahushi.bean.ProductItemBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.SelectTimePopupWindow;
import com.quarero.chamahushi.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 数据统计
 */
public class DataStatisticalActivity extends BaseActivity {


    private TextView                tv_month;
    private TextView                tv_seach;
    private TextView                tv_quarter;
    private TextView                tv_buyPrice;
    private TextView                tv_sellPrice;
    private LinearLayout            ll_buyproduct;
    private LinearLayout            ll_sellproduct;
    /**
     * Formats every date label and the day part of both request bounds; report() appends fixed
     * times, so the time of day held in mStartDate and mEndDate never reaches the server.
     */
    private SimpleDateFormat        sdfForDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat        sdfForTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Read once here and sent with every later report() request.
        mId = getIntent().getStringExtra("id");
        initView();
        // The first fetch covers only today, because initView has just set both bounds to the
        // current moment.
        report();
    }

    private void report() {
        // The dialog is dismissed in either callback, on success or failure.
        showLoadingDialog(this);
        // The request sends both bounds as "yyyy-MM-dd HH:mm:ss", from the start of the first day
        // shown to the end of the last, while the labels show only the date.
        HttpRequestHelper.report(mId, sdfForDate.format(mStartDate) + " 00:00:00", sdfForDate.format(mEndDate) + " 23:59:59", new OKHttpCallBack() {
            @Override public void onSucess(final String data) {
                // The reply is handed to the UI thread before any view is touched.
                DataStatisticalActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        DataStatisticalActivity.this.loading_dialog.dismiss();
                        DataStatisticalBean dataStatisticalBean = new Gson().fromJson(data, DataStatisticalBean.class);
                        // Both lists are cleared before filling, so a new range replaces the rows
                        // instead of appending to them. If the reply parses to null, both lists
                        // stay empty and the totals keep their previous text.
                        ll_sellproduct.removeAllViews();
                        ll_buyproduct.removeAllViews();
                        if(dataStatisticalBean != null){
                            ProductClassBean seller = dataStatisticalBean.getSeller();
                            ProductClassBean buyer = dataStatisticalBean.getBuyer();
                            // A missing seller section leaves tv_sellPrice showing the previous
                            // total.
                            if(seller != null){
                                // Appending "" turns the total into text for the label.
                                tv_sellPrice.setText(seller.getTotal_amount() + "");
                                List<ProductItemBean> lists = seller.getLists();
                                for(int i = 0;i < lists.size();i++){
                                    // Each product gets its own inflated layout_product row,
                                    // holding its name, quantity and amount.
                                    View view = LayoutInflater.from(DataStatisticalActivity.this).inflate(R.layout.layout_product, null);
                                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                                    TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                                    tv_name.setText(lists.get(i).getName());
                                    // Quantity and unit are joined with no space between them,
                                    // e.g. num 3 and unit "kg" give "3kg".
                                    tv_amount.setText(lists.get(i).getNum() + "" + lists.get(i).getUnit());
                                    tv_price.setText(lists.get(i).getAmount());
                                    ll_sellproduct.addView(view);
                                }
                            }

                            // The buy side repeats the sell side above, filling tv_buyPrice and
                            // ll_buyproduct instead.
                            if(buyer != null){
                                tv_buyPrice.setText(buyer.getTotal_amount() + "");
                                List<ProductItemBean> lists = buyer.getLists();
                                for(int i = 0;i < lists.size();i++){
                                    View view = LayoutInflater.from(DataStatisticalActivity.this).inflate(R.layout.layout_product, null);
                                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                                    TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                                    tv_name.setText(lists.get(i).getName());
                                    tv_amount.setText(lists.get(i).getNum() + "" + lists.get(i).getUnit());
                                    tv_price.setText(lists.get(i).getAmount());
                                    ll_buyproduct.addView(view);
                                }
                            }
                        }
                    }
                });
            }

            @Override public void onFail(int error, final String msg) {
                // The dialog is dismissed before switching threads, and the server message is then
                // shown as a long toast; a null or empty message shows nothing.
                DataStatisticalActivity.this.loading_dialog.dismiss();
                DataStatisticalActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(DataStatisticalActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 控制标签选择
     */
    private void select(TextView textView,TextView ...textViews){
        // A null textView leaves every tab unhighlighted; the custom date picker uses this to show
        // that no preset range applies.
        if(textView != null){
            textView.setBackgroundColor(Color.parseColor("#19AD19"));
            textView.setTextColor(Color.parseColor("#ffffff"));
        }
        // Each remaining tab goes back to the unselected look, so exactly one tab, or none,
        // appears chosen.
        for(TextView item : textViews){
            // "#ffffffff" is read as ARGB, giving an opaque white background, while the selected
            // tab uses this text colour as its background.
            item.setBackgroundColor(Color.parseColor("#ffffffff"));
            item.setTextColor(Color.parseColor("#19AD19"));
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        setContentView(R.layout.activity_datastatistical);
        ((TextView) findViewById(R.id.tv_title)).setText("我的数据统计");
        findViewById(R.id.line_back)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                finish();
                            }
                        });
        // Both bounds start at the current moment, which report turns into today from 00:00:00 to
        // 23:59:59.
        mStartDate = new Date();
        mEndDate = new Date();
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        // Either label opens the same picker, which sets both bounds together.
        tv_endTime.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStartServiceTimePopupwindow();
            }
        });
        tv_startTime.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStartServiceTimePopupwindow();
            }
        });
        tv_startTime.setText(sdfForDate.format(mStartDate));
        tv_endTime.setText(sdfForDate.format(mEndDate));
        tv_day = (TextView) findViewById(R.id.tv_day);
        // Every tab handler follows the same order: highlight the tab, set both bounds, refresh
        // the labels, then fetch. The day tab resets both bounds to now, which gives a one-day
        // range.
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                select(tv_day, tv_week, tv_month, tv_quarter);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                mStartDate = new Date();
                mEndDate =  new Date();
                tv_startTime.setText(simpleDateFormat.format(mStartDate));
                tv_endTime.setText(simpleDateFormat.format(mEndDate));
                //筛选条件操作
                report();
            }
        });
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The week bounds come from DateUtils; only their dates are used, because report
                // supplies the times of day.
                select(tv_week, tv_day, tv_month, tv_quarter);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                //本周初始日期
                mStartDate = DateUtils.getBeginDayOfWeek();
                //本周末日期
                mEndDate = DateUtils.getEndDayOfWeek();
                tv_startTime.setText(simpleDateFormat.format(mStartDate));
                tv_endTime.setText(simpleDateFormat.format(mEndDate));
                //筛选条件操作
                report();
            }
        });
            tv_month = (TextView) findViewById(R.id.tv_month);
            tv_month.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    select(tv_month, tv_week, tv_day, tv_quarter);
                    // The month and quarter handlers below differ from the week handler only in
                    // which DateUtils bounds they take.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    //本月初始日期
                    mStartDate = DateUtils.getBeginDayOfMonth();
                    //本月末日期
                    mEndDate = DateUtils.getEndDayOfMonth();
                    tv_startTime.setText(simpleDateFormat.format(mStartDate));
                    tv_endTime.setText(simpleDateFormat.format(mEndDate));
                    //筛选条件操作
                    report();
                }
            });
                tv_quarter = (TextView) findViewById(R.id.tv_quarter);
                tv_quarter.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        select(tv_quarter, tv_week, tv_day, tv_month);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        //季度初始日期
                        mStartDate = DateUtils.getCurrentQuarterStartTime();
                        //季度末日期
                        mEndDate = DateUtils.getCurrentQuarterEndTime();
                        tv_startTime.setText(simpleDateFormat.format(mStartDate));
                        tv_endTime.setText(simpleDateFormat.format(mEndDate));
                        //筛选条件操作
                        report();
                    }
                });
        ll_sellproduct = (LinearLayout) findViewById(R.id.ll_sellproduct);
        ll_buyproduct = (LinearLayout) findViewById(R.id.ll_buyproduct);
        tv_sellPrice = (TextView) findViewById(R.id.tv_sellPrice);
        tv_buyPrice = (TextView) findViewById(R.id.tv_buyPrice);
        tv_seach = (TextView) findViewById(R.id.tv_seach);
        // Search fetches again with the current bounds; this is how a range picked in the popup
        // gets loaded.
        tv_seach.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                report();
            }
        });
    }


    /**
     * Holds the most recently opened picker window; it is replaced each time the picker opens.
     */
    private SelectTimePopupWindow mStpw;
    /**
     * The range shared by the tabs, the picker and report(). It is non-null once initView has run.
     */
    private Date mStartDate;
    private Date mEndDate;
    private String mId;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_day;
    private TextView tv_week;


    @SuppressWarnings("deprecation") private void showStartServiceTimePopupwindow() {
        // The popup layout is inflated fresh on every open.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_selecttime_statistical, null);
        mStpw = new SelectTimePopupWindow(popupView, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new SelectTimePopupWindow.OnCommitDate() {
            @Override
            public void onCommitDate(String dateForStart, String dateForEnd) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Parsing with the date-only pattern gives midnight of each day. If the first
                    // string parses and the second fails, mStartDate already holds the new start,
                    // while mEndDate, the labels and the tab highlight stay as they were.
                    mStartDate = format.parse(dateForStart);
                    mEndDate = format.parse(dateForEnd);
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    tv_startTime.setText(dateformat.format(mStartDate));
                    tv_endTime.setText(dateformat.format(mEndDate));
                    // Passing null clears all four tabs, since the picked range matches none of
                    // the presets.
                    select(null, tv_day, tv_week, tv_month, tv_quarter);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // The full-screen window is anchored at the bottom of ll_root.
        mStpw.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
    }


}
