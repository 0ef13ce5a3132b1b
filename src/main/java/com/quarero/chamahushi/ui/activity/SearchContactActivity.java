/*
 * Lists contacts copied from the application's cached address book and narrows them by a phone
 * number typed in a search box. Every keystroke is mirrored into a label. Filtering happens only
 * on the keyboard search action or a tap on the search row, which passes the number to the adapter
 * through setPhoneSearch and then re-measures the list. The activity adds itself to ActivityTask
 * when created and removes itself on back or cancel.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.SearchContactAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>description： 搜索好友
 */
public class SearchContactActivity extends BaseActivity implements TextWatcher{
    private EditText mEt_phone ;
    private TextView mTv_cancel ;
    private TextView mTv_phone;
    private ListView mLv_contact ;
    private LinearLayout mLl_contact ;
    private ImageView mIv_clean;
    private LinearLayout mLl_search ;
    private String mRole;
    private SearchContactAdapter mSca;
    /**
     * The same list instance is given to the adapter, so it is filled in place and the adapter is
     * then notified rather than replaced.
     */
    private List<PersonBean> mContacts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mRole = getIntent().getStringExtra("role");
        // initView must run before initData, because initData calls notifyDataSetChanged, which
        // uses mSca created in initView.
        initView();
        initData();
        // Registration is paired with ActivityTask.remove in onBackPressed and the cancel handler.
        ActivityTask.add(this);
    }

    private void initData() {
        // When the cached contacts are null the list stays empty and no refresh is triggered.
        if( CMHSApplication. getInstances().getAddressBookBean().getContacts() != null) {
            mContacts. addAll(CMHSApplication. getInstances().getAddressBookBean().getContacts());
            notifyDataSetChanged();
        }
    }

    /**
     * After each data change the ListView is resized to fit its rows, so the adapter notification
     * and the height pass always happen together.
     */
    public void notifyDataSetChanged() {
        mSca.notifyDataSetChanged();
        ListViewUtils.setListViewHeightBasedOnChildren(mLv_contact);
    }

    @Override
    public void onBackPressed() {
        // Removal from ActivityTask comes after the default back handling has started finishing
        // the activity.
        super.onBackPressed();
        ActivityTask.remove(this);
    }

    private void initView() {
        setContentView(R.layout.activity_search);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        mEt_phone.addTextChangedListener(this);
        mEt_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed with true; other editor actions return false
                // and get default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String phone= mEt_phone.getText().toString();
                    // Empty input is ignored, leaving whatever filter the adapter last received in
                    // place.
                    if(!TextUtils.isEmpty(phone))
                    {
                        mSca.setPhoneSearch(phone);
                        notifyDataSetChanged();
                    }
                    return true ;
                }
                return false ;
            }
        });
        mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Mirrors onBackPressed so the activity leaves ActivityTask whichever way it
                // closes.
                ActivityTask.remove(SearchContactActivity.this);
            }
        });
        mLv_contact = (ListView) findViewById(R.id.lv_contact);
        mSca = new SearchContactAdapter(this,mContacts);
        mLv_contact.setAdapter(mSca);
        mLl_contact = (LinearLayout) findViewById(R.id.ll_contact);
        mIv_clean = (ImageView) findViewById(R.id.iv_clean);
        mIv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which empties the label; the adapter's
                // last filter is not reset here.
                mEt_phone.setText("");
            }
        });
        mLl_search = (LinearLayout) findViewById(R.id.ll_search);
        // Same search path as the keyboard action, for taps on the search row.
        mLl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone= mEt_phone.getText().toString();
                if(!TextUtils.isEmpty(phone))
                {
                    mSca.setPhoneSearch(phone);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Copies each change into the label as typed, with no filtering.
        mTv_phone.setText(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
