/*
 * Searches discovery items by keyword for the id passed in the intent and shows them in a
 * pull-to-refresh list that loads page by page. Every request goes through the three-argument
 * discoveries, which shows a loading dialog, sends key, tag, page number and id through
 * HttpRequestHelper, and on success appends the parsed FoundBean list to mData. mPageNum is shared
 * state: a pull increments it before loading, a keyword search resets it to 1 and clears the list,
 * and an empty or failed response decrements it. tag keeps its initial value, and key is null
 * until the first search.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class SearchFoundActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView lv_found;
    private EditText et_key;
    private TextView tv_cancel;
    /**
     * Shared with FoundAdapter by reference, so additions show once the adapter is notified.
     */
    private List<FoundBean> mData = new ArrayList<>();
    private FoundAdapter mFa;
    private String mID;
    /**
     * The page is 1-based and is sent as a string.
     */
    private int mPageNum = 1;
    private String tag = "全部";
    private String key;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mID = getIntent().getStringExtra("id");
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        // The initial load runs only when an id was supplied; it uses the two-argument overload,
        // so key is still null at that point.
        if (!TextUtils.isEmpty(mID))
            discoveries(tag, mPageNum + "");
    }

    public void initView() {
        setContentView(R.layout.activity_searchfound);
        lv_found = (PullToRefreshListView) findViewById(R.id.lv_found);
        // Refreshing in both directions hits the same listener, so pulling down also asks for the
        // next page.
        lv_found.setMode(PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SearchFoundActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The 10 ms post defers the load to a later pass on the UI thread.
                lv_found.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageNum++;
                        discoveries(tag, mPageNum + "");
                    }
                }, 10L);
            }
        });
        mFa = new FoundAdapter(this, mData);
        lv_found.setAdapter(mFa);
        et_key = (EditText) findViewById(R.id.et_key);
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new search starts again from page 1 and clears the old results before the
                    // request, so results from different keys are not mixed.
                    mPageNum = 1;
                    key = v.getText().toString();
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(key, tag, mPageNum + "");
                    return true;
                }
                return false;
            }
        });
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void discoveries(String key, String tag, String pagenum) {
        showLoadingDialog(this);
        HttpRequestHelper.discoveries(key, tag, pagenum, mID, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        loading_dialog.dismiss();
                        // A TypeToken is needed because the generic element type is erased at
                        // runtime.
                        Type type = new TypeToken<ArrayList<FoundBean>>() {
                        }.getType();
                        ArrayList<FoundBean> foundBeens = new Gson().fromJson(data, type);
                        // An empty page undoes the increment; for example, if page 3 comes back
                        // empty the counter returns to 2 and the next pull asks for 3 again.
                        if (foundBeens == null || foundBeens.isEmpty()) {
                            mPageNum--;
                        } else {
                            mData.addAll(foundBeens);
                            mFa.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                // Failure also rolls back the page counter, so a retry requests the same page.
                mPageNum--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(SearchFoundActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses the key from the most recent search so that later pages stay on the same query.
     */
    private void discoveries(String tag, String pagenum) {
        discoveries(key, tag, pagenum);
    }

    @Override
    public void onClick(View view) {

    }
}
