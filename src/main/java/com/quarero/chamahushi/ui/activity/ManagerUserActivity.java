/*
 * Shows one member's account name with a toggle for their state, and sends the chosen state to the
 * server on confirm. The member id, title name, account name and starting state come from the
 * launching intent. The toggle rewrites the state field, and the confirm button posts that field
 * with the id, closing the screen on success.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.zcw.togglebutton.ToggleButton;

public class ManagerUserActivity extends BaseActivity {
    private TextView tv_username;
    private ToggleButton tb_username;
    private TextView tv_confim;
    private String id;
    private String name;
    private String username;
    private String statue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // All four extras are read before initView, which needs name, username and statue. A
        // missing statue extra is null and makes the equals call in initView throw.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        username = getIntent().getStringExtra("username");
        statue = getIntent().getStringExtra("statue");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_manageruser);
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setText(username);
        tb_username = (ToggleButton) findViewById(R.id.tb_username);
        // The toggle maps on to state "1" and off to "2". The same mapping sets its starting
        // position below, so any starting value other than "1" shows as off.
        tb_username.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    statue = "1";
                } else {
                    statue = "2";
                }
            }
        });
        if (statue.equals("1")) {
            tb_username.setToggleOn();
        } else {
            tb_username.setToggleOff();
        }
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(ManagerUserActivity.this);
                // Sends whatever state the toggle last set, or the intent's value if the toggle
                // was never touched. On failure the loading dialog is closed and a non-empty
                // message is shown as a toast on the UI thread, and the screen stays open for
                // another try.
                HttpRequestHelper.updatememberstate(id, statue, new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        finish();
                    }

                    @Override
                    public void onFail(int status, final String message) {
                        if (loading_dialog != null && loading_dialog.isShowing()) {
                            loading_dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(ManagerUserActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
