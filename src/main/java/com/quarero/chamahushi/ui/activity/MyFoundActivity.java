/*
 * Shows the user's discovery posts in a pull-to-refresh list backed by MyFoundAdapter, loading
 * them once when the screen is created. mData is handed to the adapter in initView, so initData
 * refills that same list and calls notifyDataSetChanged instead of building a new adapter.
 * initView must therefore run before initData. Pulling down or up only updates the last-updated
 * label and ends the refresh after 10 ms; it does not request the data again.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshBase;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.MyFoundAdapter;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyFoundActivity extends BaseActivity {
    private PullToRefreshListView lv_found;
    /**
     * Shared with the adapter, so it is changed in place and never reassigned; reassigning it
     * would leave the adapter showing the old list.
     */
    private List<FoundBean> mData = new ArrayList<>();
    private MyFoundAdapter mFa;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_myfound);
        ((TextView) findViewById(R.id.tv_title)).setText("我的发现");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_found = (PullToRefreshListView) findViewById(R.id.lv_found);
        // BOTH turns on pulling from the top and from the bottom; the one listener below handles
        // either direction.
        lv_found.setMode(PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time label from the current clock for the refresh
                // header.
                String label = DateUtils.formatDateTime(MyFoundActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Ends the refresh 10 ms later without fetching anything, so the rows stay as
                // initData loaded them.
                lv_found.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                    }
                }, 10L);
            }
        });
        mFa = new MyFoundAdapter(this, mData);
        lv_found.setAdapter(mFa);
    }

    private void initData() {
        showLoadingDialog(MyFoundActivity.this);
        HttpRequestHelper.discoveries("", "1", "1", "", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                MyFoundActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        Type type = new TypeToken<ArrayList<FoundBean>>() {
                        }.getType();
                        ArrayList<FoundBean> list = new Gson().fromJson(data, type);
                        // A null or empty response keeps any rows already shown; otherwise the
                        // list is replaced as a whole.
                        if (list != null && !list.isEmpty()) {
                            mData.clear();
                            mData.addAll(list);
                            mFa.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                MyFoundActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(MyFoundActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
