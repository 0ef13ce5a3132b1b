/*
 * Lists the user's buyers, fetched through HttpRequestHelper.myContact, in a swipeable list. Each
 * row can reveal a delete button. mContacts is the same list instance handed to LvAdapter, so
 * every change to it is followed by notifyDataSetChanged. onResume clears and reloads the data, so
 * returning from GroupContactActivity or DataInfoActivity shows current buyers. The full
 * AddressBookBean parsed from the response is stored on CMHSApplication, while only its
 * getMy_buyer entries are shown. Deleting a buyer goes through a confirm dialog, then delContact,
 * then the same clear-and-reload path.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.LvAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.List;

public class BuyersActivity extends BaseActivity {
    /**
     * Shared by reference with the adapter; initData only appends, so callers clear it before
     * reloading to avoid duplicates.
     */
    private List<PersonBean> mContacts = new ArrayList<>(10);

    private LvAdapter adapter;
    private ListView mListView;
    private ImageView iv_add;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        initView();
    }

    /**
     * Runs after onCreate, so adapter is already built; also runs on first start, which makes
     * onResume the only place the first load happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clear and notify before fetching so the old rows disappear while the request is in
        // flight.
        mContacts.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    public void initData() {
        showLoadingDialog(this);
        HttpRequestHelper.myContact(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // Gson returns null for null or empty input, so the result is null-checked
                        // before use.
                        AddressBookBean addressBookBean = new Gson().fromJson(data, AddressBookBean.class);
                        // Stored before the null check, so a null parse also replaces the bean
                        // held on CMHSApplication.
                        CMHSApplication.getInstances().setAddressBookBean(addressBookBean);
                        if (addressBookBean != null) {
                            List < PersonBean > buyers = addressBookBean.getMy_buyer();
                            // A null or empty buyer list adds nothing; the adapter is still
                            // notified and shows an empty list.
                            if (buyers != null && !buyers.isEmpty()) {
                                int size = buyers.size();
                                for (int i = 0; i < size; i++) {
                                    mContacts.add(buyers.get(i));
                                }
                            }
                            // Only reached when the bean parsed, so a null bean leaves the list as
                            // it was cleared.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(BuyersActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_buyers);
        ((TextView) findViewById(R.id.tv_title)).setText("我的买家");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.mListView);
        adapter = new LvAdapter(this, mContacts);
        mListView.setAdapter(adapter);
        // 传递 ListView 到Adapter中，以处理滑动时关闭其他Item
        adapter.setupListView(mListView);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens GroupContactActivity with "type" "1"; onResume reloads the list on return.
                startActivity(new Intent(BuyersActivity.this, GroupContactActivity.class).putExtra("type", "1"));
            }
        });

        // 为每一个Item的子控件添加 监听器
        adapter.setOnClickSlideItemListener(new OnClickSlideItemListener() {
            @Override
            public void onClick(ISlide iSlide, View v, final int position) {
                // The delete button opens a confirm dialog; any other clicked child view opens
                // DataInfoActivity for that row's id.
                switch (v.getId()) {
                    case R.id.btn_del:
                        // Closes the swiped row before the dialog so it does not stay open behind
                        // it.
                        iSlide.close();
                        GeneralDialog generalDialog = new GeneralDialog(BuyersActivity.this, "确认删除吗？", true);
                        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                            @Override
                            public void onConfim() {
                                // position is captured when the dialog is built and read from
                                // mContacts when the user confirms; getId() + "" turns the id into
                                // the String the call takes.
                                HttpRequestHelper.delContact(mContacts.get(position).getId() + "", "1", new OKHttpCallBack() {
                                    @Override
                                    public void onSucess(String data) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BuyersActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                                // On success the list is cleared and refetched
                                                // instead of just removing the row, so it matches
                                                // the server; initData shows its own loading dialog.
                                                mContacts.clear();
                                                adapter.notifyDataSetChanged();
                                                initData();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(int code, final String msg) {
                                        loading_dialog.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!TextUtils.isEmpty(msg)) {
                                                    Toast.makeText(BuyersActivity.this, msg, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        generalDialog.show();
                        break;
                    default:
                        startActivity(new Intent(BuyersActivity.this, DataInfoActivity.class).putExtra("id", mContacts.get(position).getId()));
                        break;
                }
            }

            @Override
            public void onItemClick(ISlide iSlide, View v, int position) {

            }
        });
    }
}
