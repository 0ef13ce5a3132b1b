/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, types the code and continues. Two text watchers gate the controls. The code
 * request is enabled only for an 11-character number, and the next button only for a non-empty
 * code. getCode disables the request control and asks the server for a code. On success it starts
 * a 60-second countdown whose ticks relabel the control and whose finish re-enables it. Next sends
 * the phone number and code to check; on success it opens SetPasswordActivity with the number and
 * closes this screen.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.StatusButton;
import com.quarero.chamahushi.ui.weight.StatusTextView;

public class ForgetActivity extends BaseActivity {

    private EditText mEt_phone;
    private EditText mEt_code;
    private StatusButton mBtn_next;
    private StatusTextView mTv_getCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_forgetpwd);
        ((TextView) findViewById(R.id.tv_title)).setText("忘记密码");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetActivity.this.finish();
            }
        });

        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_phone.addTextChangedListener(new SetPhoneListeter());
        mEt_code = (EditText) findViewById(R.id.et_code);
        mEt_code.addTextChangedListener(new CodeChangeListeter());

        mTv_getCode = (StatusTextView) findViewById(R.id.tv_getCode);
        // Registers a background and text colour for each of the two states. The watchers below
        // then switch between the states with setSelect.
        mTv_getCode.setResource(R.drawable.shape_forget_code_true, getResources().getColor(R.color.white),
                R.drawable.shape_forget_code_false, getResources().getColor(R.color.textColor2));
        mBtn_next = (StatusButton) findViewById(R.id.btn_next);
        mBtn_next.setResource(R.drawable.shape_forget_next_true, 0, R.drawable.shape_forget_next_false, 0);

        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(ForgetActivity.this);
                // The phone number and code are read from the fields at tap time, so any edit made
                // after the code was sent is what gets checked.
                HttpRequestHelper.check(mEt_phone.getText().toString(), mEt_code.getText().toString(), new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        loading_dialog.dismiss();
                        // The mobile extra carries the typed number into the next step, and
                        // finish() keeps Back from returning to this one.
                        ForgetActivity.this.startActivity(new Intent(ForgetActivity.this, SetPasswordActivity.class).putExtra("mobile", mEt_phone.getText().toString()));
                        ForgetActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

            }
        });

        mTv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches to the inactive background at once. The countdown's onFinish,
                // or a failed request, restores the active one.
                mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_false);
                getCode();
            }
        });

    }

    private void getCode() {
        // The button is disabled before the request so repeated taps do not send several codes. A
        // failed request enables it again.
        mTv_getCode.setEnabled(false);
        // The phone number is read from the field at the moment of the tap. The second argument is
        // the string "2".
        HttpRequestHelper.getCode(mEt_phone.getText().toString(), "2", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 60000 ms with a 1000 ms interval gives about one tick per second for a
                        // minute. Starting it inside runOnUiThread lets its callbacks update the
                        // control.
                        new GetCodeCountDownTimer(60000, 1000).start();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
                        mTv_getCode.setEnabled(true);
                        // The control is restored before the toast, so it is usable again even
                        // when the message is blank and no toast appears.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    class SetPhoneListeter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only exactly 11 characters enable the code request. For example, 10 or 12 characters
            // disable it and call setSelect(false).
            if (s.length() == 11) {
                mTv_getCode.setEnabled(true);
                mTv_getCode.setSelect(true);
            } else {
                mTv_getCode.setEnabled(false);
                mTv_getCode.setSelect(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class CodeChangeListeter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty code, even one character, enables next. Clearing the field disables it
            // again.
            if (s.length() != 0) {
                mBtn_next.setEnabled(true);
                mBtn_next.setSelect(true);
            } else {
                mBtn_next.setEnabled(false);
                mBtn_next.setSelect(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class GetCodeCountDownTimer extends CountDownTimer {
        public GetCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fractional second, so 59400 ms shows "59s".
            mTv_getCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Replaces the seconds with a fixed label and makes the control tappable again, so a
            // new code can be requested.
            mTv_getCode.setText("重新获取");
            mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
            mTv_getCode.setEnabled(true);
        }
    }
}
