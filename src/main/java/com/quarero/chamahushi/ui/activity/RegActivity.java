/*
 * Registers a user with a phone number, a verification code and a password. The code button is
 * enabled only while the phone field holds exactly 11 characters. Tapping it disables the button
 * and requests a code; on success a 60-second countdown shows the seconds left on the button and
 * re-enables it when done, and on failure the button is restored at once. Tapping register checks
 * the three fields, sends them, stores the returned user in the application, then opens
 * PerfectInforActivity with the phone number and closes this screen.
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
import com.quarero.chamahushi.ui.weight.StatusTextView;

public class RegActivity extends BaseActivity {

    private Button mBtn_reg;
    private EditText mEt_phone,mEt_pwd,mEt_code;
    /**
     * Changed from three places: the phone watcher, getCode and its failure branch, and the
     * countdown timer's onFinish.
     */
    private StatusTextView mTv_getCode;
    private TextView tv_service;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_reg);
        ((TextView)findViewById(R.id.tv_title)).setText("注 册");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtn_reg = (Button) findViewById(R.id.btn_reg);
        mBtn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mTv_getCode = (StatusTextView) findViewById(R.id.tv_getCode);
        mTv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mEt_code = (EditText) findViewById(R.id.et_code);
        mEt_phone.addTextChangedListener(new SetPhoneListeter());
        // Each state pairs a drawable with a text colour: white text on the true-shaped drawable,
        // textColor2 on the false-shaped one.
        mTv_getCode.setResource(R.drawable.shape_forget_code_true,this.getResources().getColor(R.color.white),
                R.drawable.shape_forget_code_false,this.getResources().getColor(R.color.textColor2));
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegActivity.this,ServiceActivity.class));
            }
        });
        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegActivity.this,PrivacyActivity.class));
            }
        });

    }
    /**
     * Fields are checked in the order phone, code, password, so only the first empty one is
     * reported. Here the phone is only tested for emptiness, not for its length.
     */
    private void reg(){
        // 判断手机号
        final String phone = mEt_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        //判断验证码
        String code = mEt_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请填写验证码", Toast.LENGTH_LONG).show();
            return;
        }
        //判断密码
        String pwd = mEt_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_LONG).show();
            return;
        }
        // 注册
        showLoadingDialog(this);
        // The password is sent as entered, since this screen has no confirmation field.
        HttpRequestHelper.reg(phone, code, pwd, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        CMHSApplication.getInstances().setUserBean(userBean);
                        Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        // The phone is read again from the field when the response arrives, not
                        // taken from the value checked before the request.
                        String phone = mEt_phone.getText().toString();
                        // The number is passed under the key "phone". finish removes this screen,
                        // so going back from the next screen does not return here.
                        startActivity(new Intent(RegActivity.this, PerfectInforActivity.class).putExtra("phone", phone));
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
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(RegActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void getCode() {
        // 判断手机号
        String phone = mEt_phone.getText().toString();
        // Only emptiness is tested here. The 11-character rule is enforced by enabling the button,
        // not by this method.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled before the request so repeated taps cannot send several codes. A failed request
        // enables it again.
        mTv_getCode.setEnabled(false);
        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_false);
        //发送验证码
        HttpRequestHelper.getCode(phone, "1", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //倒计时
                        GetCodeCountDownTimer mTimer = new GetCodeCountDownTimer(60000, 1000);
                        // A new timer is created for each successful request. The button stays
                        // disabled until that timer's onFinish.
                        mTimer.start();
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
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(RegActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Attached to the phone field only.
     */
    class SetPhoneListeter implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Exactly 11 characters enables the button; 10 or 12 characters disable it.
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

    /**
     * 倒计时
     */
    public class GetCodeCountDownTimer extends CountDownTimer {

        public GetCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42 500 ms remaining shows "42s", and the last tick
            // before finishing shows "0s" or "1s" depending on timing.
            mTv_getCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label, the enabled background and the enabled state, so the user can
            // request another code.
            mTv_getCode.setText("重新获取");
            mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
            mTv_getCode.setEnabled(true);
        }
    }
}
