/*
 * Lets the user replace the account's phone number by typing a new number, requesting a
 * verification code for it and confirming with that code. The request-code button becomes tappable
 * only when the input is exactly 11 characters long. It is disabled while a code request is
 * pending and stays disabled through a 60-second countdown after a successful send. Confirming
 * chains two requests, check and then mobile, and only when both succeed is the cached user record
 * updated, saved to shared preferences and announced by broadcast before the screen closes.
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
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.StatusTextView;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

public class ResetMobileActivity extends BaseActivity {
    /**
     * The click handler, the phone text watcher and the countdown timer all toggle this view's
     * enabled state.
     */
    private StatusTextView mTv_getCode ;
    private EditText mEt_phone ;
    private EditText et_code;
    private Button btn_confim;
    private TextView tv_hint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_resetmobile);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("更改注册号码");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_hint = (TextView)findViewById(R.id.tv_hint);
        // Relies on the application already holding a user bean, because getMobile is called on it
        // directly.
        tv_hint.setText("当前注册手机号码："+ CMHSApplication.getInstances().getUserBean().getMobile());
            //1.获取验证码
        mTv_getCode = (StatusTextView) findViewById(R.id.tv_getCode);
        // Two drawable and text-colour pairs are handed to the view, and SetPhoneListeter later
        // calls setSelect on it.
        mTv_getCode.setResource(
                R.drawable.shape_forget_code_true,
                getResources().getColor(R.color.white),
                R.drawable.shape_forget_code_false,
                getResources().getColor(R.color.textColor2));
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        // The watcher is what enables the code button, based on the length of the typed number.
        mEt_phone.addTextChangedListener(new SetPhoneListeter());
        mTv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        btn_confim = (Button) findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the code field is checked for emptiness here, and the phone field is read
                // again inside check().
                if(TextUtils.isEmpty(et_code.getText().toString()))
                {
                    Toast.makeText(ResetMobileActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
                }else {

                    check();
                }
            }
        });
    }

    /**
     * Sends the typed phone, the code and the same "1" used by getCode to check; only on success
     * does it go on to the mobile request. If verification fails, the dialog is dismissed, any
     * non-empty message is shown and the number is not sent.
     */
    private void check() {
        showLoadingDialog(this);
        HttpRequestHelper.check(mEt_phone.getText().toString(),et_code.getText().toString(),"1", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The second request reads the phone field again at this moment rather
                        // than using a captured value.
                        HttpRequestHelper.mobile(mEt_phone.getText().toString(), new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                // Order matters here: the in-memory bean is updated first so that
                                // the JSON persisted next and any receiver of the broadcast see
                                // the new number.
                                CMHSApplication.getInstances().getUserBean().setMobile(mEt_phone.getText().toString());
                                SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                                CMHSApplication.getInstances().sendBroadcast(new Intent("a long-distance updatareg"));
                                Toast.makeText(ResetMobileActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(ResetMobileActivity.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                // Empty or null messages are not shown, so a failure without text only closes the
                // dialog.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)) {
                            Toast.makeText(ResetMobileActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a verification code for the typed number and then runs the 60-second countdown on
     * the button.
     */
    private void getCode() {
        String mobile = mEt_phone.getText().toString();
        if(TextUtils.isEmpty(mobile))
        {
            // Stops here without touching the button, so it keeps its current state.
            Toast.makeText(this,"请填写手机号码",Toast.LENGTH_LONG).show();
            return;
        }
        // The button is disabled and its background swapped before the network call, so repeated
        // taps cannot send duplicate requests while one is pending.
        mTv_getCode.setEnabled(false);
        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_false);
        // On success the timer runs for 60000 ms and ticks every 1000 ms, so the label counts down
        // about once a second.
        HttpRequestHelper.getCode(mobile,"1", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //启动倒计时
                         new GetCodeCountDownTimer(60000L,1000L).start();
                     }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the message is shown and the button takes taps again. The
                        // timer is not started.
                        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
                        mTv_getCode.setEnabled(true);
                        if(!TextUtils.isEmpty(msg)) {
                            Toast.makeText(ResetMobileActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the remaining seconds on the code button and re-enables it when time runs out.
     */
    public class GetCodeCountDownTimer extends CountDownTimer {

        public GetCodeCountDownTimer( long millisInFuture,   long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so with 59400 ms left the label reads "59s".
            mTv_getCode.setText(millisUntilFinished/1000 +"s");
        }

        @Override
        public void onFinish() {
            // Restores the enabled look and state that getCode removed, with text offering another
            // request.
            mTv_getCode.setText("重新获取");
            mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
            mTv_getCode.setEnabled(true);
        }
    }
    /**
     * Only onTextChanged acts. The other two callbacks are required by TextWatcher and left empty.
     */
    class SetPhoneListeter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Exactly 11 characters enables the button and any other length disables it, so 10 or
            // 12 digits both turn it off.
            if(charSequence.length() == 11)
            {
                mTv_getCode.setEnabled(true);
                mTv_getCode.setSelect(true);
            }else {
                mTv_getCode.setEnabled(false);
                mTv_getCode.setSelect(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
