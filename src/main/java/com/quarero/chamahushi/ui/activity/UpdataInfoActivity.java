/*
 * Edits one profile field chosen by the "type" extra, 1 for the name and 2 for the address,
 * starting from the "content" extra and showing the "title" extra as heading. Saving sends the
 * value to the server; on success the value is written into the application's user bean, which is
 * saved again as JSON login info, and the activity finishes with result code 10 for its caller. On
 * failure the server message, if any, is shown as a toast.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

public class UpdataInfoActivity extends BaseActivity {
    private String title;
    private RelativeLayout rl_save;
    private EditText et_data;
    private int type;
    private String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // Without a "type" extra this is -1, and the save button then does nothing.
        type = getIntent().getIntExtra("type", -1);
        content = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_updatainfo);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_data = (EditText) findViewById(R.id.et_data);
        et_data.setText(content);
        if(type==1){
            // Name edits are limited to 12 characters; the filter is installed after the initial
            // text is set, so it applies to later edits.
            et_data.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        rl_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only types 1 and 2 are handled; any other value makes save a no-op.
                if (type == 1) {
                    updataName(et_data.getText().toString());
                } else if (type == 2) {
                    updataAddress(et_data.getText().toString());
                }
            }
        });

    }


    private void updataName(final String name) {
        showLoadingDialog(this);
        HttpRequestHelper.updataName(name, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                UpdataInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bean is changed before it is serialized, so the saved login info
                        // already holds the new name.
                        CMHSApplication.getInstances().getUserBean().setName(name);
                        SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                        // Result code 10 tells the caller that a field changed.
                        setResult(10);
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                UpdataInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(UpdataInfoActivity.this,msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void updataAddress(final String address) {
        showLoadingDialog(this);
        HttpRequestHelper.updataAddress(address, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                UpdataInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same order as for the name: update the shared user bean first, then save
                        // it, then return result 10.
                        CMHSApplication.getInstances().getUserBean().setAddress(address);
                        SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                        setResult(10);
                        finish();
                    }
                });
            }
            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                UpdataInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty or null server messages show no toast, so the user gets no
                        // feedback in that case.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(UpdataInfoActivity.this,msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


}
