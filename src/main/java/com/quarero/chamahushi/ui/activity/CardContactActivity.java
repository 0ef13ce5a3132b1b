/*
 * Lets the user pick one contact from the contacts list returned by HttpRequestHelper.myContact,
 * shown with a letter side bar beside the list. The data is fetched once in onCreate, after
 * initView has built the adapter around the shared mContacts list. The parsed AddressBookBean is
 * stored on CMHSApplication and its contacts are copied into that list. Confirming a row in a
 * GeneralDialog returns the chosen PersonBean to the caller with result code 6 and closes the
 * screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.CardContactAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.util.ArrayList;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class CardContactActivity extends BaseActivity {
    /**
     * The same list instance is given to the adapter's constructor and again to updateListView
     * after loading.
     */
    private ArrayList<PersonBean> mContacts = new ArrayList<>();

    private ListView mListView;
    private CardContactAdapter adapter;
    private TextView dialog;
    private ZzLetterSideBar sideBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // initView must come first so adapter exists when the success callback calls
        // updateListView.
        initView();
        initData();
    }

    private void initData() {

        showLoadingDialog(this);
        HttpRequestHelper.myContact(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // Gson returns null for empty input, which the following check covers.
                        AddressBookBean addressBookBean = new Gson().fromJson(data, AddressBookBean.class);
                        CMHSApplication.getInstances().setAddressBookBean(addressBookBean);
                        if (addressBookBean != null && addressBookBean.getContacts() != null) {
                            // Contacts are read back through the bean stored on CMHSApplication
                            // just before; a null contacts list adds nothing.
                            mContacts.addAll(CMHSApplication.getInstances().getAddressBookBean().getContacts());
                        }
                        // Called even when nothing was added, so the adapter always gets the
                        // current list.
                        adapter.updateListView(mContacts);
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
                            Toast.makeText(CardContactActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_cardcontact);
        ((TextView) findViewById(R.id.tv_title)).setText("选择联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.mListView);
        adapter = new CardContactAdapter(this, mContacts);
        mListView.setAdapter(adapter);

        dialog = (TextView) findViewById(R.id.tv_dialog);
        sideBar = (ZzLetterSideBar) findViewById(R.id.sidebar);

        adapter.setOnSelect(new CardContactAdapter.OnSelect() {
            @Override
            public void onSelect(final int position) {
                GeneralDialog generalDialog = new GeneralDialog(CardContactActivity.this, "是否选择该联系人？", true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        // position comes from the adapter's select callback and indexes mContacts
                        // directly.
                        PersonBean personBean = mContacts.get(position);
                        // Result code 6 with the "person" extra; PersonBean must be Serializable
                        // or Parcelable for this putExtra overload to compile.
                        setResult(6, new Intent().putExtra("person", personBean));
                        finish();
                    }
                });
                generalDialog.show();
            }
        });

        // Called last so sideBar, mListView, adapter and dialog are all assigned before use.
        initEvent();
    }

    public void initEvent() {
        // The side bar receives the list, the adapter and the overlay TextView; both callback
        // methods are empty, so they add no behaviour of their own.
        sideBar.setLetterTouchListener(mListView, adapter, dialog, new OnLetterTouchListener() {
            @Override
            public void onLetterTouch(String letter, int position) {

            }

            @Override
            public void onActionUp() {
            }
        });
    }
}
