/*
 * Shows the list of new contacts in a ListView backed by NewContactAdapter. The adapter is created
 * in initView over mData. initData, called from every onResume, refills that same list and
 * notifies the adapter, so the rows are fetched again each time the screen comes to the
 * foreground. A loading dialog covers each request, and a non-empty failure message is shown as a
 * toast.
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
import com.quarero.chamahushi.adapter.NewContactAdapter;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewContactActivity extends BaseActivity {
    private ListView lv_newcontact;
    /**
     * Owned by the activity and shared with the adapter; it is cleared and refilled in place,
     * never replaced.
     */
    private List<NewContactBean> mData = new ArrayList<>();
    private NewContactAdapter mNca;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always runs after onCreate, so initView has already created mNca before the
        // first response can notify it.
        initData();
    }

    private void initData() {
        // The dialog is dismissed in both the success and the failure callback, so each request
        // closes it once.
        showLoadingDialog(this);
        HttpRequestHelper.newcontacts(new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                NewContactActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<ArrayList<NewContactBean>>() {
                        }.getType();
                        ArrayList<NewContactBean> list = new Gson().fromJson(data, type);
                        // A null response keeps the rows already shown; an empty one clears them.
                        if (list != null) {
                            mData.clear();
                            mData.addAll(list);
                            mNca.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
               NewContactActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // A null or empty message produces no toast.
                       if(!TextUtils.isEmpty(msg)){
                           Toast.makeText(NewContactActivity.this, msg, Toast.LENGTH_LONG).show();
                       }
                   }
               });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_newcontact);
        ((TextView) findViewById(R.id.tv_title)).setText("新联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_newcontact = (ListView) findViewById(R.id.lv_newcontact);
        mNca = new NewContactAdapter(this, mData);
        lv_newcontact.setAdapter(mNca);
    }
}
