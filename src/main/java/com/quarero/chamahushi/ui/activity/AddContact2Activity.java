/*
 * Looks up a single user by the phone text typed into mEt_phone and lists the match under the
 * search box. A search starts either from the keyboard's search action or from a tap on ll_search.
 * search then calls otherSearch and, on success, replaces mContacts with the one parsed UserBean
 * and calls notifyDataSetChanged, which also resizes the list to fit its rows. The activity is its
 * own TextWatcher, so each edit is echoed into mTv_phone. It registers with ActivityTask on create
 * and removes itself on back or cancel.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.AddContactAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 查找联系人
* */
public class AddContact2Activity extends BaseActivity implements TextWatcher {
    private EditText mEt_phone;
    private TextView mTv_phone;
    private TextView mTv_cancel;
    private ListView mLv_contact;
    private AddContactAdapter mAca;
    private ImageView mIv_clean;
    private LinearLayout mLl_search;

    /**
     * Shared with mAca. It holds at most one user after a search, because each successful result
     * clears it first.
     */
    private List<UserBean> mContacts = new ArrayList<UserBean>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        initView();
        ActivityTask.add(this);
    }


    /**
     * Height is recomputed from the current rows after every adapter refresh, so call this rather
     * than mAca.notifyDataSetChanged() alone.
     */
    public void notifyDataSetChanged() {
        mAca.notifyDataSetChanged();
        ListViewUtils.setListViewHeightBasedOnChildren(mLv_contact);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTask.remove(this);
    }

    /**
     * The text is sent as typed, including an empty string. A failed search leaves the previous
     * result on screen and shows a toast only when the message is not empty.
     */
    private void search(String phone) {
        showLoadingDialog(this);
        HttpRequestHelper.otherSearch(phone, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // Gson returns null for an empty body, in which case the list is left
                        // empty.
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        mContacts.clear();
                        if (userBean != null)
                            mContacts.add(userBean);
                        notifyDataSetChanged();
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
                            Toast.makeText(AddContact2Activity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_search);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        mEt_phone.addTextChangedListener(this);
        mEt_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions lets
                // the EditText handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String phone = mEt_phone.getText().toString();
                    search(phone);
                    return true;
                }
                return false;
            }
        });
        mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityTask.remove(AddContact2Activity.this);
            }
        });
        mLv_contact = (ListView) findViewById(R.id.lv_contact);
        mAca = new AddContactAdapter(this, mContacts);
        mLv_contact.setAdapter(mAca);
        mIv_clean = (ImageView) findViewById(R.id.iv_clean);
        mIv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also clears mTv_phone, through onTextChanged.
                mEt_phone.setText("");
            }
        });
        mLl_search = (LinearLayout) findViewById(R.id.ll_search);
        mLl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEt_phone.getText().toString();
                search(phone);
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Mirrors the whole current text rather than just the changed part, so mTv_phone always
        // matches the field.
        mTv_phone.setText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
