/*
 * Launch screen that waits two seconds, then opens MainActivity if saved login info exists and
 * LoginActivity otherwise, and finishes itself. Before MainActivity starts, the stored login JSON
 * is parsed into a UserBean and set on the application object, so the user is available on the
 * next screen. When the activity is not the task root it finishes at once and never shows its
 * layout.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.InstrumentedActivity;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

public class SpashActivity extends InstrumentedActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //防止从桌面重复进入应用
        if (!isTaskRoot()) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_spash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Handler is created on every resume; onResume runs on the main thread, so
        // handleMessage runs there too and can start activities directly.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A second onResume schedules another message; the first one already moved on.
                if (isFinishing()) return;
                String loginInfo = SharedPreferencesHelper.getLoginInfo();
                // Non-empty stored info is taken as a signed-in user; an empty or missing value
                // sends the user to the login screen.
                if(!TextUtils.isEmpty(loginInfo)) {
                    UserBean user = new Gson().fromJson(loginInfo, UserBean.class);
                    CMHSApplication.getInstances().setUserBean(user);
                    startActivity(new Intent(SpashActivity.this,MainActivity.class));
                }else{
                    startActivity(new Intent(SpashActivity.this,LoginActivity.class));
                }

                finish();
            }
        };
        // Each resume posts its own message with a 2000 ms delay, and none is ever removed.
        handler.sendEmptyMessageDelayed(0,2000);
    }
}
