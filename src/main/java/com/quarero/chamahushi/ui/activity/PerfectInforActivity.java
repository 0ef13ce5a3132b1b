/*
 * Collects the user's contact name, address, company name and business tags, and submits them to
 * the server. onCreate preselects tags from the intent, fills the text fields from the shared
 * UserBean, and fetches the full tag list; when that list arrives, labels whose names match a
 * preselected tag are marked selected. Label toggles keep mSelectBusiness in step, and commit
 * sends it as a JSON string along with the other fields. Depending on the reply, the screen either
 * offers to join an existing company or saves the reply as login info and closes.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.bean.RegBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.JoinComDialog;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PerfectInforActivity extends BaseActivity {

    private EditText mEt_name;
    private EditText mEt_address;
    private Button mBtn_commit;
    private LabelsView mLv_business;
    private EditText et_com;
    private LinearLayout ll_title;
    private TextView mTv_hint;
    /**
     * All tags from the server, in label order; positions in this list are the positions passed to
     * setSelects.
     */
    private List<BusinessBean> mBusiness = new ArrayList<>();
    private String mPhone;
    /**
     * Tags currently chosen: seeded from the intent, then changed on each label toggle, and sent
     * as the tags parameter. The 10 is only an initial capacity, not a limit.
     */
    private List<BusinessBean> mSelectBusiness = new ArrayList<>(10);
    private String state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The business scope chosen in RegTypeActivity is preselected.
        if (getIntent().getSerializableExtra("data") != null) mSelectBusiness.addAll((List<BusinessBean>) getIntent().getSerializableExtra("data"));
        initView();
        initData();
        // Paired with the ActivityTask.remove calls in onBackPressed and in the back button's
        // handler.
        ActivityTask.add(this);
    }

    private void getRole(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BusinessBean items rather than generic maps.
                Type type = new TypeToken<ArrayList<BusinessBean>>() {
                }.getType();
                ArrayList<BusinessBean> arr = new Gson().fromJson(data, type);
                // A null or empty reply leaves the labels as the layout has them and selects
                // nothing.
                if (arr != null && !arr.isEmpty()) {
                    mBusiness.addAll(arr);
                    mLv_business.setLabels(mBusiness, new LabelsView.LabelTextProvider<BusinessBean>() {

                        @Override
                        public CharSequence getLabelText(TextView label, int position, BusinessBean data) {
                            return data.getName();
                        }

                    });

                    // Matching is by name, not by object identity, because the preselected beans
                    // are separate objects passed in through the intent. E.g. preselected [B]
                    // against server [A, B, C] selects position 1; a name that appears twice on
                    // the server selects both positions.
                    if (mSelectBusiness != null && !mSelectBusiness.isEmpty()) {
                        int size = mBusiness.size();
                        int selectSize = mSelectBusiness.size();
                        ArrayList<Integer> select = new ArrayList<Integer>(selectSize);
                        for (int i = 0; i < selectSize; i++) {
                            for (int j = 0; j < size; j++) {
                                if (mSelectBusiness.get(i).getName().equals(mBusiness.get(j).getName())) {
                                    select.add(j);
                                }
                            }
                        }
                        mLv_business.setSelects(select);
                    }

                }
            }
        });
    }

    private void initData() {
        showLoadingDialog(this);
        // The loading dialog is dismissed before the reply is parsed; getRole switches to the UI
        // thread itself.
        HttpRequestHelper.role(new OKHttpCallBack() {

            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                getRole(data);
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(PerfectInforActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTask.remove(this);

    }

    private void initView() {
        setContentView(R.layout.activity_perfectinfo);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("完善资料");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityTask.remove(PerfectInforActivity.this);
            }
        });
        mTv_hint = (TextView) findViewById(R.id.tv_hint);
        mEt_name = (EditText) findViewById(R.id.et_name);
        mEt_address = (EditText) findViewById(R.id.et_address);
        et_com = (EditText) findViewById(R.id.et_com);

        mBtn_commit = (Button) findViewById(R.id.btn_commit);
        mBtn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, then address, are required, and only the first missing one is reported;
                // the company name and tags may be empty.
                HashMap<String, Object> params = new HashMap<>();
                String name = mEt_name.getText().toString();
                String address = mEt_address.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(PerfectInforActivity.this, "请填写联系人姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(PerfectInforActivity.this, "请填写联系地址", Toast.LENGTH_LONG).show();
                    return;
                }
                params.put("name", mEt_name.getText().toString());
                params.put("address", mEt_address.getText().toString());
                // Tags are sent as a single JSON string value, not as a nested structure.
                params.put("tags", new Gson().toJson(mSelectBusiness));
                params.put("cp_name", et_com.getText().toString());
                showLoadingDialog(PerfectInforActivity.this);
                HttpRequestHelper.user(params, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        loading_dialog.dismiss();
                        // The reply is parsed as a RegBean, still on the callback's thread, before
                        // choosing a branch.
                        final RegBean _user = new Gson().fromJson(data, RegBean.class);

                        // A value of 1 offers joining an existing company with that cp_id.
                        // Otherwise the server's reply, the completed user, is saved as login info
                        // and only this screen closes.
                        if (_user.getCompany_is_exist() == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final JoinComDialog dialog = new JoinComDialog(PerfectInforActivity.this, _user);
                                    dialog.show();
                                    dialog.setOnFinsh(new JoinComDialog.OnFinsh() {
                                        @Override
                                        public void onFinish() {
                                            // Runs only once the dialog reports finish; cp_id
                                            // comes from the same reply that triggered the dialog.
                                            joincompany(_user.getCp_id() + "");

                                        }
                                    });
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw reply text is stored as login info, not the parsed
                                    // RegBean.
                                    SharedPreferencesHelper.saveLoginInfo(data);
                                    finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg))
                                    Toast.makeText(PerfectInforActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
        /*判断状态是否是被拒绝，如果是则提示*/
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        String tips = "";
        int reject = CMHSApplication.getInstances().getUserBean().getState();
        // State 10 fills the hint with the rejected notice; any other state hides the title bar
        // and leaves the hint empty.
        if (10 == reject) {
            tips = getResources().getString(R.string.rejected);
        } else {
            ll_title.setVisibility(View.GONE);
        }

        mTv_hint.setText(tips);

        mLv_business = (LabelsView) findViewById(R.id.lv_business);
        mLv_business.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                if (isSelect) {
                    // The contains check keeps one entry per tag if a select is reported twice for
                    // the same label.
                    if (!mSelectBusiness.contains(data)) {
                        mSelectBusiness.add((BusinessBean) data);
                    }
                } else {
                    mSelectBusiness.remove(data);
                }
            }
        });

        // Fields start from the shared bean, so a user who returns to this screen edits the
        // current values.
        UserBean userBean = CMHSApplication.getInstances().getUserBean();
        mEt_name.setText(userBean.getName());
        mEt_address.setText(userBean.getAddress());
        et_com.setText(userBean.getCp_name());
    }

    /**
     * Sends the company id as a string. On success it shows the review toast and calls
     * ActivityTask.finish() rather than this activity's own finish().
     */
    private void joincompany(String id) {
        HttpRequestHelper.joincompany("" + id, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PerfectInforActivity.this, "信息已提交审核，审核结果将通过短信发送到注册手机！", Toast.LENGTH_LONG).show();
                        ActivityTask.finish();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(PerfectInforActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
