/*
 * Shows the user's followed items in a pull-to-refresh list, fetched one page at a time. mPageNum
 * holds the last page asked for and starts at 1; onCreate loads page 1. Each pull, from either end
 * since the mode is BOTH, increments it and loads the next page. Pages that come back are appended
 * to mData, the list shared with AttentionAdapter, and the adapter is notified. An empty page or a
 * failure moves mPageNum back, so the next pull asks for the same page again.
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
import com.quarero.chamahushi.adapter.AttentionAdapter;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends BaseActivity{

    private PullToRefreshListView lv_found;
    private AttentionAdapter mAa;
    private ListView mLv_message;
    /**
     * The same list instance is given to the adapter and is only appended to, so pulling down also
     * adds rows instead of reloading.
     */
    private List<FoundBean> mData = new ArrayList<>();

    private int mPageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
        follows(mPageNum + "");
    }

    private void initView(){
        setContentView(R.layout.activity_attention);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的关注");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        lv_found = (PullToRefreshListView) findViewById(R.id.lv_found);
        // BOTH lets the list be pulled from the top and from the bottom; both directions run the
        // same listener.
        lv_found.setMode(PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The abbreviated date and time become the last-updated text on the pull header.
                String label = DateUtils.formatDateTime(AttentionActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|
                                DateUtils.FORMAT_SHOW_DATE|
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page load is posted through the list with a 10 ms delay rather than run
                // inside onRefresh.
                lv_found.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after page 1, a pull asks for page 2; if page 2 comes back
                        // empty, mPageNum returns to 1 and the next pull asks for page 2 again.
                        mPageNum++;
                        follows(mPageNum + "");
                    }
                },10);
            }
        });
        mAa = new AttentionAdapter(this, mData);
        lv_found.setAdapter(mAa);

    }

    private void follows(String page){
        showLoadingDialog(this);
        HttpRequestHelper.follows(page, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh state ends before parsing, so the header closes even when
                        // the page turns out empty.
                        lv_found.onRefreshComplete();
                        loading_dialog.dismiss();

                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<FoundBean>>(){}.getType();
                        ArrayList<FoundBean> beans = gson.fromJson(data,type);

                        // A null result or an empty list adds no rows and undoes the increment
                        // made before the request.
                        if(null == beans || beans.isEmpty()){
                            mPageNum--;
                            return;
                        }
                        mData.addAll(beans);

                        mAa.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                loading_dialog.dismiss();
                // The page number is rolled back before the UI work is posted.
                mPageNum--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        if(!TextUtils.isEmpty(msg))
                            Toast.makeText(AttentionActivity.this,msg,Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
