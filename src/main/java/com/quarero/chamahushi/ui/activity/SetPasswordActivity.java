/*
 * Sets a new password for the account named by the "mobile" intent extra. The commit button checks
 * that both fields are filled in and equal before resetPassword sends the request. On success a
 * toast shows and the screen closes; on failure the server message is shown if there is one.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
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

public class SetPasswordActivity extends BaseActivity {

	private Button btn_commit;
	private EditText et_rePwd;
	private EditText et_newPwd;
	private String mobile;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setTranslucentStatus();
		super.onCreate(savedInstanceState);
		// Read once when the activity is created; if the extra is missing, null is what
		// resetPassword sends as the mobile number.
		mobile = getIntent().getStringExtra("mobile");
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_setpwd);
		((TextView) findViewById(R.id.tv_title)).setText("设置密码");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_rePwd = (EditText) findViewById(R.id.et_rePwd);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = et_newPwd.getText().toString();
				String rePwd = et_rePwd.getText().toString();
				// Checks run in order: empty new password, empty confirmation, then mismatch, and
				// the first failure shows a toast and returns; for example "abc" against "abd"
				// passes the first two and stops at the third.
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(SetPasswordActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
					return;
				} else if (TextUtils.isEmpty(rePwd)) {
					Toast.makeText(SetPasswordActivity.this, "请再输入一次新密码", Toast.LENGTH_LONG).show();
					return;
				} else if (!rePwd.equals(newPwd)) {
					Toast.makeText(SetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_LONG).show();
					return;
				} else {
					resetPassword();
				}
			}
		});
	}

	private void resetPassword() {
		showLoadingDialog(this);
		// Sends the confirmation field's text, which at this point equals the new-password field
		// because the equality check ran just before in the same click.
		HttpRequestHelper.resetPassword(et_rePwd.getText().toString(), mobile, new OKHttpCallBack() {

			@Override
			public void onSucess(String data) {
				loading_dialog.dismiss();
				// The toast and finish are posted to the UI thread because the callback may run on
				// a network thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SetPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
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
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(SetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});

	}
}
