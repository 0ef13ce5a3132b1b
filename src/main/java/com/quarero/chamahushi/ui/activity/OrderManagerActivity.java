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
 * Lists orders, filtered by a status tab (statue) and a buy/sell side (role), with pull-down
 * paging. Every network callback switches to the UI thread before touching mData or the adapter.
 */
public class OrderManagerActivity extends BaseActivity implements View.OnClickListener{
    private List<OrderManagerBean> mData = new ArrayList<>();
    private PullToRefreshListView mLv_order;
    private OrderAdapter mOa;
    /**
     * Status code sent with each request: "0" for ll_wait, "1" for ll_success and "2" for
     * ll_error. Only onClick sets it.
     */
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
    /**
     * 1-based page of the last request. A pull increments it, an empty or failed reply steps it
     * back, and flashList resets it to 1.
     */
    private int mPage=1;
    private TextView tv_buy;
    private TextView tv_sell;
    private LinearLayout ll_buy;
    private LinearLayout ll_sell;
    private View v_buy;
    private View v_sell;
    /**
     * Side sent with each request and passed to the adapter: "1" while the buy tab is selected,
     * "2" while the sell tab is.
     */
    private String role="1";
    /**
     * Counts the fresh loads flashList starts; a reply to an earlier one is dropped.
     */
    private int mLoad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    /**
     * Reloads from page 1 on every resume, so changes made on other screens show when the user
     * comes back. flashList repeats the clear and reset itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mData.clear();
        mPage=1;
        flashList();
    }

    /**
     * Fetches one page for the given status and the current role. Results are prepended, so each
     * newer page sits above the rows already shown.
     */
    private void orders(String page, String statue){
        final int load = mLoad;
        HttpRequestHelper.orders(page, statue, role, new OKHttpCallBack() {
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
                            // An empty reply means there is nothing more to show, so mPage steps
                            // back and the next pull asks for the same page again; it never drops
                            // below 1. Example: at mPage 3 an empty reply leaves 2, and the next
                            // pull requests 3 again.
                            if (mPage>1)
                                mPage--;
                        } else {
                            // Index 0 puts this page ahead of older rows. mData is the adapter's
                            // list, so it is changed here on the UI thread and followed by
                            // notifyDataSetChanged.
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
                        // Shows a toast only when the server gave text; a null or empty msg shows
                        // nothing.
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(OrderManagerActivity.this, msg, Toast.LENGTH_LONG).show();
                        // The failed page is asked for again by the next pull.
                        if (mPage>1)
                            mPage--;
                        mLv_order.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation, then sends an audit decision for ordersn. state is "1" from the agree
     * handler and "2" from the refuse handler. On success the list reloads from page 1.
     */
    private void btaudit(String content, final String state, final String ordersn){
        GeneralDialog generalDialog = new GeneralDialog(this, content, true);
        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
            @Override
            public void onConfim() {
                // Shown only after the user confirms; dismissing the dialog sends nothing.
                showLoadingDialog(OrderManagerActivity.this);
                HttpRequestHelper.btaudit(ordersn, state, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String result) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                flashList();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg))
                                    Toast.makeText(OrderManagerActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
        generalDialog.show();
    }

    private void initView() {
        setContentView(R.layout.activity_ordermanager);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter holds mData itself, so later changes must go through this same list
        // instance. That is why it is cleared, never replaced.
        mOa = new OrderAdapter(this, mData);
        mOa.setOnAgree(new OrderAdapter.OnAgree() {
            @Override
            public void onAgree(String ordersn) {
                btaudit("确认同意白条支付？", "1", ordersn);
            }
        });
        mOa.setOnRefuse(new OrderAdapter.OnRefuse() {
            @Override
            public void onRefuse(String ordersn) {
                btaudit("确认拒绝白条支付？", "2", ordersn);
            }
        });
        mOa.setOnCancel(new OrderAdapter.OnCancel() {
            @Override
            public void onCancel(final String ordersn) {
                // Cancelling also goes through a confirm dialog. On success a toast is shown and
                // the list reloads from page 1.
                GeneralDialog generalDialog=new GeneralDialog(OrderManagerActivity.this,"是否确认取消该订单？",true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(OrderManagerActivity.this);
                        HttpRequestHelper.cancel(ordersn, new OKHttpCallBack() {
                            @Override
                            public void onSucess(String result) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OrderManagerActivity.this, "取消成功", Toast.LENGTH_LONG).show();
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
                                            Toast.makeText(OrderManagerActivity.this, msg, Toast.LENGTH_LONG).show();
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
        // Only pull-from-start is enabled, so pulling down is the only way to load the next page.
        mLv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header shows the time of this pull as an abbreviated date and time in the
                // device locale.
                String label = DateUtils.formatDateTime(OrderManagerActivity.this,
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
                // Acts only when switching sides. Tapping the side already selected does nothing
                // and triggers no reload.
                if (role.equals("1")) {
                    role="2";
                    // The role reaches the adapter before the reload, so rows for the new data are
                    // drawn for the new side.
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
    }

    @Override
    public void onClick(View view) {
        // Each status tab recolours all three labels and underlines, sets statue, then reloads
        // from page 1. Tapping the tab already selected reloads too.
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
