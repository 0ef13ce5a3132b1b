/*
 * Lists recommended business partners grouped into role tabs and loaded page by page. initData
 * fetches the roles, and getRole parses them on the UI thread, adding a leading 全部 tab plus one
 * tab per role. Because the tab listener is registered in initView before any tab exists,
 * TabLayout's automatic selection of the first added tab triggers the first load. Selecting a tab
 * resets the list and page and calls recommend with the tab label, which appends the returned page
 * to mData, the list the adapter shows. Pulling from the list's end advances the page and loads
 * more.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.quarero.chamahushi.adapter.RecommendAdapter;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.bean.RecommendRootBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @goal 推荐生意伙伴页面
 */

public class RecommendActivity extends BaseActivity {

    private TabLayout tl_top;
    /**
     * Roles in tab order after the leading 全部 tab, so role i here sits at tab i + 1.
     */
    private List<BusinessBean> mBusiness = new ArrayList<>();
    private PullToRefreshListView lv_contact;
    private RecommendAdapter mRa;
    /**
     * Backing list shared with mRa. It accumulates pages for the selected tab and is cleared when
     * the tab changes.
     */
    private List<RecommendListBean> mData = new ArrayList<>();
    /**
     * Number of the last requested page, starting at 1. It is sent as a string.
     */
    private int mPage = 1;
    /**
     * Label of the selected tab, sent as the filter for recommend. For the first tab it is 全部.
     */
    private String mTabName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
        initData();
    }

    private void initData() {
        showLoadingDialog(this);
        HttpRequestHelper.role(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                // getRole does its own switch to the UI thread, because adding tabs touches views.
                getRole(data);
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(RecommendActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void getRole(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Type type = new TypeToken<ArrayList<BusinessBean>>() {
                }.getType();
                ArrayList<BusinessBean> list = new Gson().fromJson(data, type);
                // A null or empty role list adds no tabs, so nothing gets selected and no
                // recommendation request is ever made.
                if (list != null && !list.isEmpty()) {
                    mBusiness.addAll(list);
                    tl_top.addTab(tl_top.newTab().setText("全部"));
                    for (int i = 0; i < mBusiness.size(); i++) {
                        tl_top.addTab(tl_top.newTab().setText(mBusiness.get(i).getName()));
                    }
                }
            }
        });
    }

    private void recommend() {
        HttpRequestHelper.recommend(mTabName, mPage + "", new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecommendRootBean rootBean = new Gson().fromJson(data, RecommendRootBean.class);
                        // A null body or list still refreshes the adapter and ends the pull
                        // indicator, so the list never stays stuck in its refreshing state.
                        if (rootBean != null && rootBean.getList() != null) {
                            mData.addAll(rootBean.getList());
                        }
                        // Needed because mData was changed in place, and the adapter holds the
                        // same list object.
                        mRa.notifyDataSetChanged();
                        lv_contact.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                // Example: after a pull sets mPage to 3, a failure puts it back to 2, and the next
                // pull's increment requests page 3 again. A failed first load leaves it at 0, so
                // the next pull asks for page 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failed page is asked for again on the next pull.
                        mPage -= 1;
                        // The pull indicator is ended on failure too.
                        lv_contact.onRefreshComplete();
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(RecommendActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_recommend);
        ((TextView) findViewById(R.id.tv_title)).setText("推荐生意伙伴");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tl_top = (TabLayout) findViewById(R.id.tl_top);
        tl_top.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab starts from an empty list and page 1, so rows from the previous tab are
                // not mixed in.
                mData.clear();
                mPage = 1;
                // The visible tab label doubles as the query value passed to recommend.
                mTabName = tab.getText().toString();
                recommend();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        lv_contact = (PullToRefreshListView) findViewById(R.id.lv_contact);
        mRa = new RecommendAdapter(this, mData);
        lv_contact.setAdapter(mRa);
        // Only pulling from the end is enabled, so the list can load further pages but has no
        // pull-down refresh from the top.
        lv_contact.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_contact.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(RecommendActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page bump and request run 10 ms later on the list's message queue, not
                // inside onRefresh itself.
                lv_contact.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request, so each pull asks for the page
                        // after the last one loaded.
                        mPage += 1;
                        recommend();
                    }
                }, 10);
            }
        });
    }

}
