/*
 * Implements the login screen: the entered mobile number and password go to
 * HttpRequestHelper.login, and a successful JSON reply becomes a UserBean that is stored in the
 * application and pushed into the RongIM user cache. The reply's state then picks the next screen,
 * and only state 1 persists the session, registers a push alias and opens MainActivity. The two
 * text watchers and onResume share one rule: the login button is enabled only when both fields are
 * non-empty. On a call where the stored "privacy" flag is 0, a consent dialog with clickable
 * agreement links is shown. Push alias timeouts are retried through mHandler.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.rongcloud.im.SealUserInfoManager;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;
import com.quarero.chamahushi.utils.TagAliasOperatorHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Set;

public class LoginActivity extends BaseActivity {

    private TextView mTv_reg;
    private TextView mTv_forget;
    private EditText mEt_mobile;
    private EditText mEt_pwd;
    private Button mBtn_login;


    // 极光推送相关参数
    int action = -1;

    /**
     * Written only by initAlias, which sets it to true before building the bean, so it stays false
     * until the first successful state-1 login.
     */
    boolean isAliasAction = false;

    /**
     * Message code used by mAliasCallback to schedule an alias retry. mHandler acts only on this
     * code and just logs any other.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Log tag shared by the alias callback and the handler.
     */
    String TAG = "MainActivity";


    /**
     * Receives results from JPushInterface.setAliasAndTags in the handler's retry path. Code 0 is
     * logged as success, and code 6002 re-posts the same alias for another attempt. Any other code
     * is only logged as an error, so no further retry happens for it.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";

                    Log.i(TAG, logs);
                    // 1000 * 60 = 60000 ms, matching the 60 s in the log text. The alias travels
                    // in msg.obj, and the handler casts it back to String.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS,alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity. It passes mAliasCallback back into the call, so each new 6002 result
     * schedules one more attempt a minute later.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Builds a set-alias request and passes it to TagAliasOperatorHelper with the fixed value 1 as
     * its second argument. isAliasAction is assigned true just before the check, so the alias is
     * always copied into the bean. The only caller is the state-1 login branch.
     */
    private void initAlias(String alias){
        isAliasAction = true;
        action = TagAliasOperatorHelper.ACTION_SET;
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        if (isAliasAction) {
            tagAliasBean.alias = alias;
        }
        tagAliasBean.isAliasAction = isAliasAction;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, tagAliasBean);
    }

    /**
     * 初始化控件并写入监听器
     */
    private void initView() {
        // The layout must be set first, because every findViewById call below reads from it.
        setContentView(R.layout.activity_login);
        mTv_reg=findViewById(R.id.tv_reg);
        mTv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.this,RegActivity.class);
            }
        });
        mEt_mobile=findViewById(R.id.et_mobile);
        mEt_pwd=findViewById(R.id.et_pwd);
        mTv_forget=findViewById(R.id.tv_forget);
        mTv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.this,ForgetActivity.class);
            }
        });
        mBtn_login=findViewById(R.id.btn_login);
        mBtn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time. The only input check is the button's enabled
                // state kept by the watchers.
                String mobile = mEt_mobile.getText().toString();
                String pwd = mEt_pwd.getText().toString();
                // The loading dialog opens before the request, and both callback paths dismiss it.
                showLoadingDialog(LoginActivity.this);
                HttpRequestHelper.login(mobile, pwd, new OKHttpCallBack() {
                    @Override
                    public void onSucess(final String data) {
                        // Parsing, navigation and dialogs all run inside runOnUiThread, so the
                        // view and activity calls happen on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading_dialog.dismiss();
                                // Gson maps the raw reply onto UserBean, and the application
                                // singleton stores it before the state switch, so every branch
                                // sees the same user.
                                final UserBean userBean = new Gson().fromJson(data,UserBean.class);
                                CMHSApplication.getInstances().setUserBean(userBean);
                                //刷新用户缓存数据。
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(userBean.getId()), userBean.getName(), Uri.parse(userBean.getAvatar())));
                                // States 0 and 10 both open PerfectInforActivity with the mobile
                                // number as the "phone" extra and leave this screen open. States 2
                                // and 11 show a GeneralDialog with a message. Any other value does
                                // nothing beyond closing the loader.
                                switch (userBean.getState()){
                                    case 0:
                                        startActivity(new Intent(LoginActivity.this,PerfectInforActivity.class).putExtra("phone",userBean.getMobile()));
                                        break;
                                    case 1:
                                        // The whole reply JSON is saved through
                                        // SharedPreferencesHelper. The rong token goes under
                                        // "loginToken" in the "config" preferences with commit(),
                                        // which writes synchronously before MainActivity is
                                        // started.
                                        SharedPreferencesHelper.saveLoginInfo(data);
                                        getSharedPreferences("config",Context.MODE_PRIVATE).edit().putString("loginToken",userBean.getRong_token()).commit();
                                        SealUserInfoManager.getInstance().openDB();
                                        // The alias is the user id joined with an empty string, so
                                        // id 42 becomes "42".
                                        initAlias(userBean.getId()+"");
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        // Finishing removes the login screen from the back stack,
                                        // so pressing back from MainActivity does not return here.
                                        finish();
                                        break;
                                    case 2:
                                        new GeneralDialog(LoginActivity.this,"帐号状态不正确，请联系管理员").show();
                                        break;
                                    case 10:
                                        startActivity(new Intent(LoginActivity.this,PerfectInforActivity.class).putExtra("phone",userBean.getMobile()));
                                        break;
                                    case 11:
                                        new GeneralDialog(LoginActivity.this,"信息审核中，请耐心等待").show();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty message shows no toast, so the failure is
                                // visible only as the loader closing.
                                if (!TextUtils.isEmpty(msg)){
                                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Each watcher checks its own new text and also the other field. For example, mobile "138"
        // with an empty password disables the button, and filling the password re-enables it.
        mEt_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())||TextUtils.isEmpty(mEt_pwd.getText().toString())){
                    mBtn_login.setEnabled(false);
                }else{
                    mBtn_login.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the mobile watcher with the fields swapped, so the rule holds whichever field
        // is edited last.
        mEt_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())||TextUtils.isEmpty(mEt_mobile.getText().toString())){
                    mBtn_login.setEnabled(false);
                }else{
                    mBtn_login.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //设置用户协议和隐私政策
        privacy();


    }

    /**
     * The flag is set to 1 before the dialog is built, so it is already 1 while the dialog is
     * showing. Only the "不同意" button puts it back to 0, which makes the dialog appear again on a
     * later call.
     */
    private void privacy() {
        if (SharedPreferencesHelper.getInt("privacy") == 0) {
            SharedPreferencesHelper.setInt("privacy", 1);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null);
            TextView tvPrivacy = view.findViewById(R.id.tv_privacy);
            //做富文本的处理
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我们依据相关法律制定了《用户协议》和《隐私政策》,请您在点击同意之前仔细阅读并充分理解相关条款,方便您了解自己的权利。");

            //找到关键字的索引，然后做设置
            //设置颜色的->用户协议
            String yhxy = "我们依据相关法律制定了《用户协议》和《隐私政策》,请您在点击同意之前仔细阅读并充分理解相关条款,方便您了解自己的权利。";
            // The index is taken from a string identical to the builder's text, so the span
            // positions are valid only while the two literals match. If the keyword were missing,
            // indexOf would return -1 and setSpan would throw. The span covers the six characters
            // of 《用户协议》.
            int serviceIndex = yhxy.indexOf("《用户协议》");
            final ForegroundColorSpan fcsYhxy = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            ClickableSpan clickableSpanYhxy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(LoginActivity.this, ServiceActivity.class));
                }

                // Overriding without calling super skips ClickableSpan's default underline and
                // link color. The visible color comes from fcsYhxy (colorPrimary) instead.
                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置是否有下划线....
                    ds.setUnderlineText(false);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span. The
            // click span and the color span cover the same range.
            spannableStringBuilder.setSpan(clickableSpanYhxy, serviceIndex, serviceIndex + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(fcsYhxy, serviceIndex, serviceIndex + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置颜色的->隐私政策
            String yszc = "我们依据相关法律制定了《用户协议》和《隐私政策》,请您在点击同意之前仔细阅读并充分理解相关条款,方便您了解自己的权利。";
            // Same index lookup as for the agreement. It opens PrivacyActivity and has the same
            // dependence on the literal matching the builder's text.
            int privateIndex = yszc.indexOf("《隐私政策》");
            final ForegroundColorSpan fcsYszc = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            ClickableSpan clickableSpanYszc = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(LoginActivity.this, PrivacyActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置是否有下划线....
                    ds.setUnderlineText(false);
                }
            };
            spannableStringBuilder.setSpan(clickableSpanYszc, privateIndex, privateIndex + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(fcsYszc, privateIndex, privateIndex + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPrivacy.setText(spannableStringBuilder);
            // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
            // highlight below hides the pressed background.
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            //设置点击后背景颜色
            tvPrivacy.setHighlightColor(Color.TRANSPARENT);
            // setCancelable(false) stops back presses and outside touches from closing the dialog.
            // The positive button has a null listener, so it only dismisses and the flag stays 1.
            // The negative button calls onBackPressed and then restores the flag to 0.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("温馨提示").setView(view).setCancelable(false).setPositiveButton("同意并继续", null).setNegativeButton("不同意", (dialog, which) -> {
                LoginActivity.this.onBackPressed();
                SharedPreferencesHelper.setInt("privacy", 0);
            });
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the watchers' rule again whenever the screen comes back to the foreground. This
        // covers the first display, when both fields start empty and no watcher has fired yet.
        if (TextUtils.isEmpty(mEt_mobile.getText().toString())||TextUtils.isEmpty(mEt_pwd.getText().toString())){
            mBtn_login.setEnabled(false);
        }else{
            mBtn_login.setEnabled(true);
        }
    }
}
