/*
 * Lists the user's messages in two tabs loaded page by page from the server into one shared list.
 * The state field picks the tab, "0" or "1", and mPageNum picks the page. onResume, pull-down and
 * a tab switch all clear the list and load page 1, while pull-up loads the next page. messages
 * sends both values and merges the reply into mMessage, which the adapter displays.
 */
package com.quarero.chamahushi.ui.activity;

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
import com.quarero.chamahushi.adapter.MessageAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.MessageBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLl_miss;
    private LinearLayout mLl_seen;
    private TextView mTv_miss;
    private TextView mTv_seen;
    private View mV_miss;
    private View mV_seen;
    private PullToRefreshListView mLv_message;
    private MessageAdapter mMsgAdapter;
    private List<MessageBean> mMessage = new ArrayList<>();
    /**
     * Page to request next. It is moved back by one whenever a load fails or comes back empty.
     */
    private int mPageNum = 1;
    /**
     * Tab selector: "0" is the tab whose results also update the user's unread count, "1" the
     * other. onClick flips it together with the adapter type, 1 or 2.
     */
    private String state = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen starts over from page 1 with an empty list, so the list is
        // rebuilt from the server each time.
        mPageNum = 1;
        mMessage.clear();
        mMsgAdapter.notifyDataSetChanged();
        messages();
    }

    private void initView() {
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.tv_title)).setText("消息");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLl_miss = (LinearLayout) findViewById(R.id.ll_miss);
        mLl_seen = (LinearLayout) findViewById(R.id.ll_seen);
        mTv_miss = (TextView) findViewById(R.id.tv_miss);
        mTv_seen = (TextView) findViewById(R.id.tv_seen);
        mV_miss = findViewById(R.id.v_miss);
        mV_seen = findViewById(R.id.v_seen);
        mLl_miss.setOnClickListener(this);
        mLl_seen.setOnClickListener(this);
        mLv_message = (PullToRefreshListView) findViewById(R.id.lv_message);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        mLv_message.setMode(PullToRefreshBase.Mode.BOTH);
        mLv_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                String label = DateUtils.formatDateTime(MessageActivity.this, System.currentTimeMillis(),

                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后更新的时间

                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The reload is posted to run 10 ms later on the list's thread instead of inside
                // the refresh callback.
                mLv_message.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageNum = 1;
                        mMessage.clear();
                        mMsgAdapter.notifyDataSetChanged();
                        messages();
                    }
                }, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mLv_message.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-up only advances the page. If that page is empty, the success
                        // handler moves it back, so the next pull-up asks for the same page again.
                        mPageNum++;
                        messages();
                    }
                }, 10);
            }
        });
        mMsgAdapter = new MessageAdapter(this, mMessage);
        mLv_message.setAdapter(mMsgAdapter);

    }

    private void messages() {
        showLoadingDialog(this);
        HttpRequestHelper.messages(mPageNum + "", state, new OKHttpCallBack() {

            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLv_message.onRefreshComplete();
                        loading_dialog.dismiss();
                        // The reply is a JSON array of MessageBean. New items are inserted at the
                        // front of the list, so after page 1 gives [a, b] and page 2 gives [c],
                        // the list shows [c, a, b].
                        Type listType = new TypeToken<ArrayList<MessageBean>>() {
                        }.getType();
                        List<MessageBean> beans = new Gson().fromJson(data, listType);
                        int num = 0;
                        if (beans != null && !beans.isEmpty()) {
                            mMessage.addAll(0, beans);
                            mMsgAdapter.notifyDataSetChanged();
                            num = beans.size();
                        } else {
                            // An empty reply undoes the page step; for example, asking for page 3
                            // and getting nothing leaves mPageNum at 2.
                            mPageNum--;
                        }
                        // On tab "0", the user's unread count is set to the number of items in
                        // this reply, or 0 when it is empty, and the updated user is saved as JSON
                        // with the login info.
                        if (state.equals("0")) {
                            CMHSApplication.getInstances().getUserBean().setNum_unread(num);
                            SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                        }
                    }
                });
            }

            @Override
            public void onFail(int status, final String message) {
                // A failed load also steps the page back, so the same page is requested next time.
                // The pull-to-refresh spinner is stopped on the UI thread.
                loading_dialog.dismiss();
                mPageNum--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLv_message.onRefreshComplete();
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(MessageActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

    }


    @Override
    public void onClick(View v) {
        // Each case acts only when switching to the other tab; tapping the current tab does
        // nothing. A switch recolours the labels, moves the underline, sets the adapter type,
        // clears the list and reloads from page 1.
        switch (v.getId()) {
            case R.id.ll_miss:
                if (state.equals("1")) {
                    state = "0";
                    mTv_miss.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mTv_seen.setTextColor(getResources().getColor(R.color.textHintColor2));
                    mV_miss.setVisibility(View.VISIBLE);
                    mV_seen.setVisibility(View.INVISIBLE);
                    mMsgAdapter.setType(1);
                    mMessage.clear();
                    mMsgAdapter.notifyDataSetChanged();
                    mPageNum = 1;
                    messages();
                }
                break;
            case R.id.ll_seen:
                if (state.equals("0")) {
                    state = "1";
                    mTv_miss.setTextColor(getResources().getColor(R.color.textHintColor2));
                    mTv_seen.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mV_miss.setVisibility(View.INVISIBLE);
                    mV_seen.setVisibility(View.VISIBLE);
                    mMsgAdapter.setType(2);
                    mMessage.clear();
                    mMsgAdapter.notifyDataSetChanged();
                    mPageNum = 1;
                    messages();
                }
                break;
        }
    }
}
