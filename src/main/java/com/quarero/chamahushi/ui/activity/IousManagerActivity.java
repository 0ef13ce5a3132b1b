/*
 * Lists IOU records from the server and switches between two roles and two states through tab-like
 * headers. mRole and mState are the query parameters. Each header click changes one of them,
 * updates IousAdapter, restyles the headers and calls myBt to reload. myBt empties mData, sends
 * the request, and on success refills mData and the totals on the UI thread. mData is the list
 * instance the adapter was built with, so notifyDataSetChanged is enough to redraw. onResume also
 * calls myBt, so the list reloads whenever the screen returns to the front.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.IousAdapter;
import com.quarero.chamahushi.bean.IousBean;
import com.quarero.chamahushi.bean.IousSubBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IousManagerActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_sell, ll_buy, ll_no, ll_ok, ll_count;
    private TextView tv_sell, tv_buy, tv_num, tv_money, tv_no, tv_ok;
    private View v_sell, v_buy, v_no, v_ok;
    private ListView mLv_order;
    private IousAdapter iousAdapter;
    /**
     * The adapter holds this list, which is cleared and refilled in place and never replaced, so
     * the adapter always sees the current rows.
     */
    private List<IousSubBean> mData=new ArrayList<>();
    /**
     * ll_buy sets "1" and ll_sell sets "2"; the value is sent to the server and also parsed to an
     * int for the adapter.
     */
    private String mRole = "1";
    /**
     * ll_no sets "0" and ll_ok sets "1"; the totals row ll_count is shown only while the value is
     * "0".
     */
    private String mState = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // No request is sent here, because onResume runs after onCreate and its myBt call covers
        // the first load.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myBt();
    }

    private void initView() {
        setContentView(R.layout.activity_iousmanager);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_no = findViewById(R.id.ll_no);
        ll_no.setOnClickListener(this);
        tv_no = findViewById(R.id.tv_no);
        v_no = findViewById(R.id.v_no);
        ll_ok = findViewById(R.id.ll_ok);
        ll_ok.setOnClickListener(this);
        tv_ok = findViewById(R.id.tv_ok);
        v_ok = findViewById(R.id.v_ok);
        ll_sell = findViewById(R.id.ll_sell);
        ll_buy = findViewById(R.id.ll_buy);
        tv_buy = findViewById(R.id.tv_buy);
        tv_sell = findViewById(R.id.tv_sell);
        v_buy = findViewById(R.id.v_buy);
        v_sell = findViewById(R.id.v_sell);
        ll_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing, so no extra request is
                // sent.
                if (mRole.equals("1")) {
                    mRole = "2";
                    // The adapter receives the new role before myBt clears and reloads the rows.
                    iousAdapter.setRole(Integer.parseInt(mRole));
                    myBt();
                    tv_sell.setTextColor(Color.parseColor("#ffffff"));
                    v_sell.setVisibility(View.VISIBLE);
                    tv_buy.setTextColor(Color.parseColor("#C9E2BB"));
                    v_buy.setVisibility(View.INVISIBLE);
                }

            }
        });
        ll_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRole.equals("2")) {
                    mRole = "1";
                    iousAdapter.setRole(Integer.parseInt(mRole));
                    myBt();
                    tv_buy.setTextColor(Color.parseColor("#ffffff"));
                    v_buy.setVisibility(View.VISIBLE);
                    tv_sell.setTextColor(Color.parseColor("#C9E2BB"));
                    v_sell.setVisibility(View.INVISIBLE);
                }

            }
        });

        mLv_order = findViewById(R.id.lv_order);
        ll_count = findViewById(R.id.ll_count);
        tv_money = findViewById(R.id.tv_money);
        tv_num = findViewById(R.id.tv_num);

        // The adapter must exist before onResume calls myBt, which uses it immediately.
        iousAdapter=new IousAdapter(this,mData);
        mLv_order.setAdapter(iousAdapter);

    }

    private void myBt() {
        // Old rows are removed at once, so data for the previous role or state does not stay
        // visible while the request runs.
        mData.clear();
        iousAdapter.notifyDataSetChanged();
        showLoadingDialog(this);
        HttpRequestHelper.myBt(mRole, mState, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared again, so this response replaces whatever mData holds when it
                        // arrives instead of adding to it.
                        mData.clear();
                        loading_dialog.dismiss();
                        // The whole response body is parsed as one IousBean; if its lists field is
                        // null, the list stays empty but the totals are still filled in.
                        IousBean iousBean = new Gson().fromJson(data, IousBean.class);
                        // Concatenating with "" turns each total into text whatever its type.
                        tv_money.setText(""+iousBean.getTotal_amount());
                        tv_num.setText(""+iousBean.getTotal_num());
                        if(iousBean.getLists()!=null){
                            mData.addAll(iousBean.getLists());
                        }
                        iousAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                // The dialog is dismissed only if it exists and is still showing, and the toast
                // appears only for a non-empty message.
                if (loading_dialog != null && loading_dialog.isShowing()) {
                    loading_dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(IousManagerActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_no:
                // Acts only when switching away from "1", so reselecting the current tab is
                // ignored.
                if (mState.equals("1")) {
                    mState = "0";
                    iousAdapter.setStatue(mState);
                    tv_no.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv_ok.setTextColor(getResources().getColor(R.color.textHintColor2));
                    v_no.setVisibility(View.VISIBLE);
                    v_ok.setVisibility(View.INVISIBLE);
                    ll_count.setVisibility(View.VISIBLE);
                    myBt();
                }

                break;
            case R.id.ll_ok:
                if (mState.equals("0")) {
                    mState = "1";
                    tv_ok.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv_no.setTextColor(getResources().getColor(R.color.textHintColor2));
                    v_no.setVisibility(View.INVISIBLE);
                    v_ok.setVisibility(View.VISIBLE);
                    ll_count.setVisibility(View.GONE);
                    iousAdapter.setStatue(mState);
                    myBt();
                }
                break;
        }
    }
}
