/*
 * Shows a list of accounts filtered by one of four tags and reloads it from the server whenever
 * the screen resumes or the filter changes. initView builds the ListView over the shared mData
 * list through AccountManagerAdapter. onResume and onClick both empty mData, refresh the adapter,
 * then call members, which requests the rows for the current mType and appends the parsed result.
 * initView must run in onCreate before onResume, since onResume uses mAma. Because members only
 * appends, every caller has to clear mData first, or rows from an earlier load would be shown
 * twice.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.AccountManagerAdapter;
import com.quarero.chamahushi.bean.AccountBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.NavigationTagView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
* 账号管理
* */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filter code sent with the members request. It starts at "0", which matches the all tag being
     * selected, and onClick sets it to "0", "11", "1" or "2" depending on the tapped tag.
     */
    private String mType = "0";
    private AccountManagerAdapter mAma;

    /**
     * Backing list shared by reference with mAma. It is cleared and refilled in place, so the
     * adapter sees each change once notifyDataSetChanged is called.
     */
    private List<AccountBean> mData = new ArrayList<AccountBean>();

    private NavigationTagView ntv_all;
    private NavigationTagView ntv_wait;
    private NavigationTagView ntv_open;
    private NavigationTagView ntv_close;

    private ListView lv_found;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    /**
     * This also runs right after onCreate, so the first load happens here. The list is emptied and
     * redrawn before the request so that stale rows do not stay visible while loading.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mData.clear();
        mAma.notifyDataSetChanged();
        members();
    }

    /**
     * Shows the loading dialog and asks the server for accounts of the current mType. On success
     * it parses the JSON array with Gson into AccountBean objects and appends them to mData on the
     * UI thread; a null parse result leaves the list empty. On failure only a non-empty message is
     * shown, as a long toast.
     */
    private void members() {
        showLoadingDialog(this);
        HttpRequestHelper.members(mType, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous TypeToken subclass keeps the generic element type, which
                        // Gson needs to build AccountBean items rather than untyped maps.
                        Type beanType = new TypeToken<ArrayList<AccountBean>>() {
                        }.getType();
                        ArrayList<AccountBean> beans = new Gson().fromJson(data, beanType);
                        if (beans != null)
                            mData.addAll(beans);
                        mAma.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onFail(int errno, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(AccountManagerActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_accountmanager);
        ((TextView) findViewById(R.id.tv_title)).setText("账号管理");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ntv_all = (NavigationTagView) findViewById(R.id.ntv_all);
        ntv_wait = (NavigationTagView) findViewById(R.id.ntv_wait);
        ntv_open = (NavigationTagView) findViewById(R.id.ntv_open);
        ntv_close = (NavigationTagView) findViewById(R.id.ntv_close);
        ntv_all.setOnClickListener(this);
        ntv_wait.setOnClickListener(this);
        ntv_open.setOnClickListener(this);
        ntv_close.setOnClickListener(this);

        mAma = new AccountManagerAdapter(this, mData);
        lv_found = (ListView) findViewById(R.id.lv_found);
        lv_found.setAdapter(mAma);
    }

    /**
     * Each tag branch works the same way. If its code is already the current mType, nothing
     * happens, so tapping the selected tag again does not refetch. Otherwise it stores the new
     * code, checks only that tag, clears the list and loads again. For example, tapping ntv_open
     * while mType is "0" sets mType to "1" and fetches; tapping it a second time is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntv_all:
                if (!mType.equals("0")) {
                    mType = "0";
                    ntv_all.setCheck(true);
                    ntv_wait.setCheck(false);
                    ntv_open.setCheck(false);
                    ntv_close.setCheck(false);
                    mData.clear();
                    mAma.notifyDataSetChanged();
                    members();
                }
                break;
            case R.id.ntv_wait:
                if (!mType.equals("11")) {
                    mType = "11";
                    ntv_all.setCheck(false);
                    ntv_wait.setCheck(true);
                    ntv_open.setCheck(false);
                    ntv_close.setCheck(false);
                    mData.clear();
                    mAma.notifyDataSetChanged();
                    members();
                }
                break;
            case R.id.ntv_open:
                if (!mType.equals("1")) {
                    mType = "1";
                    ntv_all.setCheck(false);
                    ntv_wait.setCheck(false);
                    ntv_open.setCheck(true);
                    ntv_close.setCheck(false);
                    mData.clear();
                    mAma.notifyDataSetChanged();
                    members();
                }
                break;
            case R.id.ntv_close:
                if (!mType.equals("2")) {
                    mType = "2";
                    ntv_all.setCheck(false);
                    ntv_wait.setCheck(false);
                    ntv_open.setCheck(false);
                    ntv_close.setCheck(true);
                    mData.clear();
                    mAma.notifyDataSetChanged();
                    members();
                }
                break;
        }
    }
}
