package com.quarero.chamahushi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshBase;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.OrderAdapter;
import com.quarero.chamahushi.bean.OrderManagerBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Same order list as OrderManagerActivity, but scoped to the id from the launching intent and
 * fetched with contactorders. Its adapter gets only a cancel handler, with no agree or refuse.
 */
public class OrderManagerUserActivity extends BaseActivity implements View.OnClickListener {
    private List<OrderManagerBean> mData=new ArrayList<>();
    private PullToRefreshListView mLv_order;
    private OrderAdapter mOa;
    private String statue="0";
    private LinearLayout ll_wait;
    private TextView tv_wait;
    private View v_wait;
    private LinearLayout ll_success;
    private TextView tv_success;
    private View v_success;
    private LinearLayout ll_error;
    private TextView tv_error;
    private View v_error;
    private int mPage=1;
    /**
     * Read from the "id" extra in onCreate. It is null when the extra is absent and is sent
     * unchanged with every request.
     */
    private String id;
    private LinearLayout ll_buy;
    private TextView tv_buy;
    private LinearLayout ll_sell;
    private TextView tv_sell;
    private View v_buy;
    private View v_sell;
    /**
     * Starts as "2", but initView sets it to "1" before the first load, so the buy side shows
     * first.
     */
    private String role="2";
    /**
     * Counts the fresh loads flashList starts; a reply to an earlier one is dropped.
     */
    private int mLoad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Read before initView and before the first request in onResume, which sends it.
        id=getIntent().getStringExtra("id");
        initView();
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 on every resume, including the first, so onCreate starts no request
        // of its own.
        super.onResume();
        mData.clear();
        mPage=1;
        flashList();
    }

    /**
     * Fetches one page for the given status, current role and id. Results are prepended above rows
     * already shown.
     */
    private void orders(String page, String statue){
        final int load = mLoad;
        HttpRequestHelper.contactorders(page, statue, role, id, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                if (loading_dialog!=null&&loading_dialog.isShowing())
                    loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply of a tab or side the user has left meanwhile.
                        if (load != mLoad)
                            return;
                        Type type=new TypeToken<ArrayList<OrderManagerBean>>(){}.getType();
                        // Gson yields null for an empty or "null" body, and both go to the empty
                        // branch.
                        ArrayList<OrderManagerBean> list=new Gson().fromJson(data,type);
                        if (list==null||list.isEmpty()){
                            // An empty reply steps mPage back so the next pull retries that page,
                            // never below 1. Example: mPage 4 becomes 3, and the next pull asks
                            // for 4 again.
                            if (mPage>1)
                                mPage--;
                        } else {
                            // mData is the adapter's own list, so it is changed only here on the
                            // UI thread and followed by a notify.
                            mData.addAll(0,list);
                            mOa.notifyDataSetChanged();
                        }
                        // Stops the pull-down indicator for both empty and non-empty replies.
                        mLv_order.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                if (loading_dialog!=null&&loading_dialog.isShowing())
                    loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a toast only when the server gave text.
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(OrderManagerUserActivity.this, msg, Toast.LENGTH_LONG).show();
                        // The failed page is asked for again by the next pull.
                        if (mPage>1)
                            mPage--;
                        mLv_order.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_ordermanager_user);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter holds mData, so the list is cleared in place and never replaced.
        mOa = new OrderAdapter(this,mData);
        mOa.setOnCancel(new OrderAdapter.OnCancel() {
            @Override
            public void onCancel(final String ordersn) {
                // Cancelling needs confirmation. On success a toast is shown and the list reloads
                // from page 1.
                GeneralDialog generalDialog=new GeneralDialog(OrderManagerUserActivity.this,"是否确认取消该订单？",true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(OrderManagerUserActivity.this);
                        HttpRequestHelper.cancel(ordersn, new OKHttpCallBack() {
                            @Override
                            public void onSucess(String result) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OrderManagerUserActivity.this, "取消成功", Toast.LENGTH_LONG).show();
                                        flashList();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                if (loading_dialog!=null&&loading_dialog.isShowing())
                                    loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg))
                                            Toast.makeText(OrderManagerUserActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                });
                generalDialog.show();
            }
        });
        mLv_order = (PullToRefreshListView) findViewById(R.id.lv_order);
        mLv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(OrderManagerUserActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Deferred 10 ms through the list's message queue, so the request starts after
                // onRefresh has returned.
                mLv_order.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request; an empty or failed reply in orders undoes
                        // it.
                        mPage++;
                        orders(mPage+"", statue);
                    }
                }, 10);
            }
        });
        mLv_order.setAdapter(mOa);
        ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
        ll_wait.setOnClickListener(this);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        v_wait = findViewById(R.id.v_wait);
        ll_success = (LinearLayout) findViewById(R.id.ll_success);
        ll_success.setOnClickListener(this);
        tv_success = (TextView) findViewById(R.id.tv_success);
        v_success = findViewById(R.id.v_success);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ll_error.setOnClickListener(this);
        tv_error = (TextView) findViewById(R.id.tv_error);
        v_error = findViewById(R.id.v_error);
        ll_sell = (LinearLayout) findViewById(R.id.ll_sell);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_sell = (TextView) findViewById(R.id.tv_sell);
        v_buy = findViewById(R.id.v_buy);
        v_sell = findViewById(R.id.v_sell);
        ll_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching sides. Tapping the side already selected triggers no
                // reload.
                if (role.equals("1")) {
                    role="2";
                    // The adapter gets the new role before the reload draws rows.
                    mOa.setRole(role);
                    flashList();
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
                if (role.equals("2")) {
                    role="1";
                    mOa.setRole(role);
                    flashList();
                    tv_buy.setTextColor(Color.parseColor("#ffffff"));
                    v_buy.setVisibility(View.VISIBLE);
                    tv_sell.setTextColor(Color.parseColor("#C9E2BB"));
                    v_sell.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Forces the buy side as the starting selection and syncs the adapter and tab colours to
        // it. This runs in onCreate, so the first load in onResume already uses role "1".
        role="1";
        mOa.setRole(role);
        tv_buy.setTextColor(Color.parseColor("#ffffff"));
        v_buy.setVisibility(View.VISIBLE);
        tv_sell.setTextColor(Color.parseColor("#C9E2BB"));
        v_sell.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each status tab recolours all three labels and underlines, sets statue and reloads from
        // page 1, even when already selected.
        switch (view.getId()) {
            case R.id.ll_wait:
                tv_wait.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_success.setTextColor(getResources().getColor(R.color.textHintColor2));
                tv_error.setTextColor(getResources().getColor(R.color.textHintColor2));
                v_wait.setVisibility(View.VISIBLE);
                v_success.setVisibility(View.INVISIBLE);
                v_error.setVisibility(View.INVISIBLE);
                statue="0";
                flashList();
                break;
            case R.id.ll_success:
                tv_success.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_wait.setTextColor(getResources().getColor(R.color.textHintColor2));
                tv_error.setTextColor(getResources().getColor(R.color.textHintColor2));
                v_wait.setVisibility(View.INVISIBLE);
                v_success.setVisibility(View.VISIBLE);
                v_error.setVisibility(View.INVISIBLE);
                statue="1";
                flashList();
                break;
            case R.id.ll_error:
                tv_error.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_success.setTextColor(getResources().getColor(R.color.textHintColor2));
                tv_wait.setTextColor(getResources().getColor(R.color.textHintColor2));
                v_wait.setVisibility(View.INVISIBLE);
                v_success.setVisibility(View.INVISIBLE);
                v_error.setVisibility(View.VISIBLE);
                statue="2";
                flashList();
                break;
        }
    }

    /**
     * Starts a fresh load at page 1. Rows are cleared and the view notified at once, so orders
     * from the previous filter vanish before the reply arrives.
     */
    private void flashList() {
        mLoad++;
        mPage=1;
        mData.clear();
        mOa.notifyDataSetChanged();
        showLoadingDialog(this);
        orders(mPage+"", statue);
    }
}
