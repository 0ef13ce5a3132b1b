/*
 * Lets the user change their password with three fields: old password, new password and the new
 * password repeated. The activity itself is the single TextWatcher for all three, and it enables
 * the submit button only when every field is non-empty and the two new entries match. Tapping
 * submit re-checks those rules, showing a toast for the first rule that fails, and then sends the
 * old password and the repeated new password to the server. On success the reply is parsed as the
 * user, set on the application, saved as login info, and the screen closes.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

/**
 * @goal 修改密码页面
 */

public class RePasswordActivity extends BaseActivity implements TextWatcher {

    private EditText et_rePwd, et_newPwd, et_oldPwd;
    private Button btn_commit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_repwd);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_rePwd = (EditText) findViewById(R.id.et_rePwd);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);
        et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
        // All three fields share this watcher, so a change in any one of them re-evaluates the
        // button state.
        et_rePwd.addTextChangedListener(this);
        et_newPwd.addTextChangedListener(this);
        et_oldPwd.addTextChangedListener(this);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = et_newPwd.getText().toString();
                String rePwd = et_rePwd.getText().toString();
                // The click handler repeats the watcher's checks instead of relying on the button
                // state. Their order decides which message appears: if the old and new fields are
                // both empty, only the old-password prompt shows.
                if (TextUtils.isEmpty(et_oldPwd.getText().toString())) {
                    Toast.makeText(RePasswordActivity.this, "请输入旧密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(RePasswordActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(rePwd)) {
                    Toast.makeText(RePasswordActivity.this, "请再输入一次新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!rePwd.equals(newPwd)) {
                    Toast.makeText(RePasswordActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        showLoadingDialog(this);
        // rePwd is sent as the new password. Past the equality check in the click handler it
        // always equals newPwd.
        HttpRequestHelper.modifyPassword(et_oldPwd.getText().toString(), et_rePwd.getText().toString(), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // dismiss runs directly in the callback, while parsing, storing and the toast are
                // posted with runOnUiThread.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        CMHSApplication.getInstances().setUserBean(userBean);
                        // The raw response string is saved, not the parsed bean, so the stored
                        // login info is exactly what the server returned.
                        SharedPreferencesHelper.saveLoginInfo(data);
                        Toast.makeText(RePasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty message shows no toast, and the only visible result is
                        // the loading dialog closing.
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(RePasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: old "a", new "b", repeat "b" enables the button. Changing repeat to "bc" fails
        // the match and disables it again.
        if (et_oldPwd.getText().toString().length() > 0 &&
                et_newPwd.getText().toString().length() > 0 &&
                et_rePwd.getText().toString().length() > 0 &&
                et_newPwd.getText().toString().equals(et_rePwd.getText().toString())) {
            btn_commit.setEnabled(true);
            btn_commit.setBackgroundResource(R.drawable.shape_forget_next_true);
        } else {
            // The disable and grey background are applied only when the button is currently
            // enabled, so further failing edits leave it untouched.
            if (btn_commit.isEnabled()) {
                btn_commit.setEnabled(false);
                btn_commit.setBackgroundResource(R.drawable.shape_forget_next_false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
