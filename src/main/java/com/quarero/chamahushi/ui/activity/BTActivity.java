/*
 * Shows an order number and amount taken from the launching Intent and lets the user choose a
 * final repayment date from a bottom popup before submitting both through HttpRequestHelper.bt.
 * The date field starts null and is set only by the popup's commit callback. The confirm handler
 * refuses to submit until that date is non-empty. On success a GeneralDialog reports the
 * submission and its confirm closes the screen; on failure any server message is toasted.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.ui.weight.StartServicePopupWindow;

public class BTActivity extends BaseActivity {

    /**
     * Read from the "order_sn" extra; stays null when the extra is missing, and TextView shows
     * null as empty text.
     */
    private String ordersn;
    /**
     * Read from the "money" extra and only displayed here, never sent with the request.
     */
    private String money;
    private TextView tv_money;
    private TextView tv_ordersn;
    private TextView tv_confim;
    private LinearLayout ll_date;
    private TextView tv_date;
    private StartServicePopupWindow mStartServicePopupWindow;
    /**
     * Null until a date is committed from the popup; the confirm handler checks it before any
     * network call.
     */
    private String date;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Guarded, so a missing Intent leaves ordersn and money null instead of throwing.
        Intent intent = getIntent();
        if (intent!=null) {
            ordersn=intent.getStringExtra("order_sn");
            money=intent.getStringExtra("money");
        }
        // initView must run first because initData writes into TextViews that initView looks up;
        // in the other order tv_ordersn would still be null and setText would throw a
        // NullPointerException.
        initView();
        initData();
    }

    private void initData() {
        tv_ordersn.setText(ordersn);
        tv_money.setText(money);
    }

    private void initView() {
        setContentView(R.layout.activity_bt);
        ((TextView)findViewById(R.id.tv_title)).setText("白条支付");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or null date stops here with a toast asking for the final repayment date,
                // so bt is never called without one.
                if (TextUtils.isEmpty(date)) {
                    Toast.makeText(BTActivity.this,"请选择最后还款日期",Toast.LENGTH_LONG).show();
                    return;
                }
                // The loading dialog shown here is dismissed in both the success and failure
                // callbacks.
                showLoadingDialog(BTActivity.this);
                HttpRequestHelper.bt(ordersn, date, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        loading_dialog.dismiss();
                        // Dialog creation is posted through runOnUiThread, so it runs on the main
                        // thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final GeneralDialog generalDialog = new GeneralDialog(BTActivity.this, "白条订单已提交，等待买家审核", false);
                                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                                    @Override
                                    public void onConfim() {
                                        // Dismiss the dialog before finishing so it is closed
                                        // before the activity goes away.
                                        generalDialog.dismiss();
                                        finish();
                                    }
                                });
                                generalDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty failure message shows nothing; the loading dialog is
                                // still dismissed.
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(BTActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });

        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens a fresh popup.
                showStartServiceTimePopupwindow();
            }
        });
    }
    /**
     * 获取服务开始时间
     */
    private void showStartServiceTimePopupwindow() {
        // Builds a new StartServicePopupWindow on every call and replaces
        // mStartServicePopupWindow, so only the latest popup is kept in the field.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent; the popup itself receives MATCH_PARENT for both width and
        // height.
        View parentView = inflater.inflate(R.layout.popupwindow_selecttime, null);
        mStartServicePopupWindow = new StartServicePopupWindow(parentView, this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, new StartServicePopupWindow.OnCommitDate() {
            @Override
            public void onCommitDate(String selecteddate) {
                tv_date.setText(selecteddate);
                date = selecteddate;
                // Enables confirm once a date has arrived; the empty check on date still guards
                // the submit.
                tv_confim.setEnabled(true);
            }
        });
        // Anchored to the ll_root view with bottom gravity and zero x and y offsets.
        mStartServicePopupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
    }
}
