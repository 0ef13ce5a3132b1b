/*
 * Lets the user approve or send back a member's application. The member id, the title and the
 * username come from intent extras. Each of the two buttons opens a confirming GeneralDialog. On
 * confirm, a loading dialog is shown and updatememberstate is sent with the id and the state "10"
 * for the cancel button or "1" for the join button. Success closes the loading dialog and the
 * screen; failure closes the loading dialog if it is showing and toasts the server's message when
 * it is non-empty.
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
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

public class AuditActivity extends BaseActivity{


    private String id;
    private String name;
    private String username;

    private TextView tv_username;

    private TextView tv_cancel;
    private TextView tv_join;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // id is what updatememberstate receives; name becomes the title bar text and username
        // fills tv_username.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        username = getIntent().getStringExtra("username");
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_audit);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setText(username);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_join = (TextView) findViewById(R.id.tv_join);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only inside the confirm callback, after the user accepts
                // this prompt.
                GeneralDialog generalDialog = new GeneralDialog(AuditActivity.this, "是否确认退回审核？", true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(AuditActivity.this);
                        // State "10" is sent for the cancel button; the join handler below sends
                        // "1" instead.
                        HttpRequestHelper.updatememberstate(id, "10", new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                // Success ends the screen without a message; the response data is
                                // not read.
                                loading_dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                // The null and isShowing checks let dismiss run only on a dialog
                                // that is up.
                                if(loading_dialog != null && loading_dialog.isShowing())loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A toast appears only when the server sent a non-empty
                                        // message.
                                        if(!TextUtils.isEmpty(msg))
                                            Toast.makeText(AuditActivity.this,msg,Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
                    }
                });
                generalDialog.show();
            }
        });
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same flow as the cancel handler and differs only in the prompt
                // text and the state "1".
                GeneralDialog generalDialog = new GeneralDialog(AuditActivity.this, "是否确认通过审核？", true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(AuditActivity.this);
                        HttpRequestHelper.updatememberstate(id, "1", new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                loading_dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                if(loading_dialog != null && loading_dialog.isShowing())loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!TextUtils.isEmpty(msg))
                                            Toast.makeText(AuditActivity.this,msg,Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
                    }
                });
                generalDialog.show();
            }
        });
    }
}
