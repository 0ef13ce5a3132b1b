/*
 * Lets the user pick business-scope labels from a list fetched from the server and saves the
 * choice. onCreate seeds mSelectBusiness from the "data" extra, builds the views, then requests
 * the list. getRole fills the LabelsView on the UI thread and marks the labels whose names match
 * the seeded entries. Label taps keep mSelectBusiness in step, and the confirm button uploads it
 * as JSON, stores it on the application's user bean and returns it to the caller.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegBusinessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Full list parsed from the server reply; label positions index into it, so the preselection
     * indices built in getRole follow this order.
     */
    private List<BusinessBean> mBusiness = new ArrayList<>(5);
    /**
     * Current choice: it starts as the caller's list, changes with each label tap, and is what
     * confirm uploads and returns.
     */
    private List<BusinessBean> mSelectBusiness = new ArrayList<>(5);
    private LabelsView mLv_business;
    private Button mBtn_confirm;

    /**
     * initView runs before initData so that mLv_business exists by the time the reply reaches
     * getRole.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        Serializable ss = getIntent().getSerializableExtra("data");
        // When the extra is missing, for example because the caller passed null, the selection
        // starts empty.
        if (ss != null) mSelectBusiness.addAll((List<BusinessBean>) ss);
        initView();
        initData();
    }

    /**
     * 获取经营范围列表
     */
    private void initData() {
        // Both callbacks below dismiss this dialog, so the request ends with it closed whether it
        // succeeds or fails.
        showLoadingDialog(this);
        HttpRequestHelper.role(new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                getRole(data);
            }

            @Override
            public void onFail(int error_code, final String msg) {
                // On failure the label list stays empty and the screen stays open; a toast appears
                // only when the message is non-empty.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(RegBusinessActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses data as a JSON array of BusinessBean, then shows it and restores the earlier choice
     * on the UI thread. A null or empty parse result leaves the labels untouched.
     */
    private void getRole(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Type type = new TypeToken<ArrayList<BusinessBean>>() {
                }.getType();
                // Gson returns null for empty input, and the check below treats that the same as
                // an empty array.
                ArrayList<BusinessBean> list = new Gson().fromJson(data, type);
                if (list != null && !list.isEmpty()) {
                    mBusiness.addAll(list);
                    mLv_business.setLabels(mBusiness, new LabelsView.LabelTextProvider<BusinessBean>() {
                        @Override
                        public CharSequence getLabelText(TextView label, int position, BusinessBean data) {
                            return data.getName();
                        }
                    });

                    // Matching is by name because the seeded entries come from the intent, not
                    // from this reply. Example: a list [A, B, C] with seeded [C, A] gives sel [2,
                    // 0]. A seeded name that is not in the list adds nothing, and a name that
                    // appears twice in the list adds both positions.
                    if (mSelectBusiness != null && !mSelectBusiness.isEmpty()) {
                        int lens1 = mBusiness.size();
                        int lens2 = mSelectBusiness.size();
                        ArrayList<Integer> sel = new ArrayList<>(lens2);
                        for (int i = 0; i < lens2; i++) {
                            for (int j = 0; j < lens1; j++) {
                                if (mSelectBusiness.get(i).getName().equals(mBusiness.get(j).getName())) {
                                    sel.add(j);
                                }
                            }
                        }
                        mLv_business.setSelects(sel);
                    }
                }
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_regbusiness);
        ((TextView) findViewById(R.id.tv_title)).setText("经营范围");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLv_business = (LabelsView) findViewById(R.id.lv_business);
        mLv_business.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Selecting adds the bound bean unless the list already contains an equal one;
                // deselecting removes it.
                if (isSelect) {
                    if (!mSelectBusiness.contains(data))
                        mSelectBusiness.add((BusinessBean) data);
                } else {
                    mSelectBusiness.remove(data);
                }
            }
        });
        mBtn_confirm = (Button) findViewById(R.id.btn_confirm);
        mBtn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                showLoadingDialog(this);
                // Sends the selection serialized with Gson; nothing local changes until the server
                // reports success.
                HttpRequestHelper.updatTags(new Gson().toJson(mSelectBusiness), new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tags are set on the shared user bean before it is
                                // serialized, so the stored login info carries the new choice.
                                CMHSApplication.getInstances().getUserBean().setTags(mSelectBusiness);
                                SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                                // The caller receives result code 10 and the choice as "data".
                                setResult(10, new Intent().putExtra("data", (Serializable) mSelectBusiness));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int error_code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(RegBusinessActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}
