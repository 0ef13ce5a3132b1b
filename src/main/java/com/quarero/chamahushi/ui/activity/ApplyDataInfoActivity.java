/*
 * Requests permission to view another user's data statistics with an SMS code. The code goes to
 * the mobile passed in the intent, not to the current user, and the hint tells the user to ask the
 * named person for it. getCode asks for a code of type "4" and runs a 60-second countdown on the
 * button. check verifies the entered code with the same type and, only if that succeeds, calls
 * reportuser with the id extra, then opens ReportUsersActivity and closes this screen. The loading
 * dialog shown at the start of each request is dismissed in every callback branch.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.StatusTextView;

public class ApplyDataInfoActivity extends BaseActivity {

    /**
     * name, mobile and id come from intent extras in onCreate; mobile receives the code and id is
     * the user passed to reportuser.
     */
    private String name;
    private String mobile;
    private String id;

    private TextView tv_topHint;

    /**
     * Acts as the get-code button; its enabled state and background are switched together
     * throughout.
     */
    private StatusTextView mTv_getCode; //获取验证码

    private EditText et_code;

    private Button btn_confim;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // initView reads mobile and name for the hint, so the extras must be read before it runs.
        mobile = getIntent().getStringExtra("mobile");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_applydatainfo);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("申请查看数据统计");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_topHint = (TextView) findViewById(R.id.tv_topHint);
        mTv_getCode = (StatusTextView) findViewById(R.id.tv_getCode);
        mTv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        // Only the last four characters of mobile are shown, e.g. 12345678901 gives 8901, so
        // mobile must be at least four characters long here.
        tv_topHint.setText("短信验证码将发送给手机尾号"+mobile.substring(mobile.length()-4,mobile.length())+",请向"+name+"获取短信验证码以获取数据统计查看权");

        btn_confim = (Button) findViewById(R.id.btn_confim);
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();

            }
        });
    }


    private void check() {
        showLoadingDialog(ApplyDataInfoActivity.this);
        // The same type "4" is passed to getCode, so both requests use one code type.
        HttpRequestHelper.check(mobile, et_code.getText().toString(), "4", new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The statistics request starts only after verification succeeds; its
                        // response body is not read, and its failure only closes the loading
                        // dialog.
                        HttpRequestHelper.reportuser(id, new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ApplyDataInfoActivity.this, "验证成功", Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(ApplyDataInfoActivity.this, ReportUsersActivity.class));
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                loading_dialog.dismiss();
                            }
                        });
                    }
                });

            }

            @Override
            public void onFail(int code, String msg) {

                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A toast appears only when the server sent a non-empty message.
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(ApplyDataInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    private void getCode() {
        // An empty or null mobile stops here with a toast, before the button is disabled.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ApplyDataInfoActivity.this, "请填写手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        // The button is disabled before the request so repeated taps can't ask for several codes.
        // The countdown's onFinish, or a failed request, enables it again.
        mTv_getCode.setEnabled(false);
        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_false);
        showLoadingDialog(ApplyDataInfoActivity.this);
        HttpRequestHelper.getCode(mobile, "4", new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 60000 ms with a 1000 ms step updates the label about once per second
                        // until onFinish enables the button again.
                        new GetCodeCountDownTimer(60 * 1000, 1000).start();
                    }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure restores the enabled background and state so the user can ask
                        // again at once.
                        mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
                        mTv_getCode.setEnabled(true);
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(ApplyDataInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    /**
     * An inner, non-static class, so its callbacks can update the enclosing activity's
     * mTv_getCode.
     */
    public class GetCodeCountDownTimer extends CountDownTimer {
        public GetCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated: 45500 ms left shows "45s".
            mTv_getCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The label switches to the retry text, and the button gets back its enabled look and
            // state together.
            mTv_getCode.setText("重新获取");
            mTv_getCode.setBackgroundResource(R.drawable.shape_forget_code_true);
            mTv_getCode.setEnabled(true);
        }
    }

}
