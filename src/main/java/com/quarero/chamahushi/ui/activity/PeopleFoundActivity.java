/*
 * Shows a paged discovery feed for the id taken from the Intent, filtered by one of three tag
 * tabs. Every load goes through discoveries, which calls HttpRequestHelper.discoveries with the
 * current tag, the page number and mId. On the UI thread, the parsed FoundBean list is appended to
 * mData. mPageNum and tag are the shared state. A pull-down or a tab switch resets the page to 1
 * and clears the list, a pull-up advances the page, and an empty or failed response steps it back.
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
import com.quarero.chamahushi.adapter.FoundAdapter;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PeopleFoundActivity extends BaseActivity implements View.OnClickListener {

    private List<FoundBean> mData = new ArrayList<>();
    private FoundAdapter mFa;
    private PullToRefreshListView lv_found;
    private ListView mLv_message;
    private TextView tv_all;
    private TextView tv_sales;
    private TextView tv_lookcar;
    /**
     * mPageNum is the page last requested, starting at 1. It is raised before a pull-up request
     * and lowered again when nothing comes back.
     */
    private int mPageNum = 1;
    /**
     * tag is the active tab label and is sent as the filter. It starts as the all-tab label, so
     * the first load and onClick's equality checks agree.
     */
    private String tag = "全部";
    /**
     * mId comes from the "id" extra and goes with every request; name becomes the screen title.
     */
    private String mId;
    private String name;
    private String key;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initView();
        initData();
    }

    private void initData() {
        discoveries(tag, mPageNum + "");
    }

    private void initView() {
        setContentView(R.layout.activity_peoplefound);
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_sales = (TextView) findViewById(R.id.tv_sales);
        tv_lookcar = (TextView) findViewById(R.id.tv_lookcar);
        tv_all.setOnClickListener(this);
        tv_sales.setOnClickListener(this);
        tv_lookcar.setOnClickListener(this);
        lv_found = (PullToRefreshListView) findViewById(R.id.lv_found);

        // With BOTH, pull-down and pull-up reach the same listener. A pull-down reloads page 1; a
        // pull-up loads the next page and appends it.
        lv_found.setMode(PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the current date and time, abbreviated, as the last-updated label of the
                // pull indicator.
                String label = DateUtils.formatDateTime(PeopleFoundActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The load is posted to the list's queue with a 10 ms delay, so it runs on the UI
                // thread after onRefresh returns.
                lv_found.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // For a pull-down, the list is cleared and the adapter notified before the
                        // request, so page 1 replaces the old rows instead of being appended after
                        // them.
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            mPageNum = 1;
                            mData.clear();
                            mFa.notifyDataSetChanged();
                            discoveries(tag, mPageNum + "");
                            return;
                        }
                        // Example: after pages 1 and 2 are loaded, a pull-up makes mPageNum 3 and
                        // asks for "3". If that page comes back empty, it drops back to 2, so the
                        // next pull-up asks for 3 again.
                        mPageNum++;
                        discoveries(tag, mPageNum + "");
                    }
                }, 10);
            }
        });
        mFa = new FoundAdapter(this, mData);
        lv_found.setAdapter(mFa);
    }

    //发现
    private void discoveries(String keyword, String tag, String page) {
        showLoadingDialog(this);
        HttpRequestHelper.discoveries(keyword, tag, page, mId, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Ends the pull spinner whether or not the page held any data.
                        lv_found.onRefreshComplete();
                        loading_dialog.dismiss();
                        // The TypeToken keeps the element type, so Gson builds FoundBean objects.
                        Type type = new TypeToken<ArrayList<FoundBean>>() {
                        }.getType();
                        List<FoundBean> list = new Gson().fromJson(data, type);
                        if (list != null && !list.isEmpty()) {
                            mData.addAll(list);
                            mFa.notifyDataSetChanged();
                        } else {
                            // Nothing was appended, so the page counter is stepped back to the
                            // last page that had data.
                            mPageNum--;
                        }
                    }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                // On failure, the page is rolled back before the toast is posted, so the next
                // pull-up retries the same page.
                mPageNum--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(PeopleFoundActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * The shorthand used by every load in this class; it always sends an empty keyword.
     */
    private void discoveries(String tag, String page) {
        discoveries("", tag, page);
    }

    @Override
    public void onClick(View v) {
        // Each tab acts only when it is not already active, so tapping the current tab does
        // nothing. Otherwise, the chosen tab gets textColor4 and the others textColor5, the page
        // resets to 1, the list is cleared, and the new tag is loaded.
        switch (v.getId()) {
            case R.id.tv_all:
                if (!tag.equals("全部")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor4));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor5));
                    tag = "全部";
                    mPageNum = 1;
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }

                break;
            case R.id.tv_sales:
                if (!tag.equals("买卖")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor4));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor5));
                    tag = "买卖";
                    mPageNum = 1;
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }
                break;
            case R.id.tv_lookcar:
                if (!tag.equals("找车")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor4));
                    tag = "找车";
                    mPageNum = 1;
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }
                break;
        }
    }
}
