/*
 * Settings screen that leads to the change-mobile, change-password, update, agreement and about
 * screens, shows the app version and a support number, and handles logout. It adds itself to
 * ActivityTask on create and removes itself on both back paths, so a logout's
 * ActivityTask.finish() can close it along with other tracked screens. Logout wipes stored
 * preferences, removes the login token from the "config" preferences file and logs out of the
 * RongIM client before opening LoginActivity.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.LogoutDialog;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import io.rong.imlib.RongIMClient;

public class SetActivity extends BaseActivity {

	private TextView mTv_logout;
	private LinearLayout ll_resetMobile;
	private LinearLayout ll_resetPwd;
	private LinearLayout ll_about;
	private LinearLayout ll_service;
	private LinearLayout ll_updataup;
	private LinearLayout ll_call;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		// Registered so that ActivityTask.finish() during logout also covers this screen; both
		// exit paths below pair it with remove.
		ActivityTask.add(this);
		initView();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTask.remove(this);
	}

	private void initView() {
		setContentView(R.layout.activity_set);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes and then deregisters, the same as onBackPressed, so the task list does
				// not keep this activity after it closes.
				finish();
				ActivityTask.remove(SetActivity.this);
			}
		});
		mTv_logout = (TextView) findViewById(R.id.tv_logout);
		mTv_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogoutDialog dialog = new LogoutDialog(SetActivity.this, "是否确认退出？");
				dialog.setOnConfim(new LogoutDialog.OnConfim() {

					@Override
					public void onConfim() {
						// Local data is wiped first, then the token, then the IM session, and only
						// then are tracked screens closed and the login screen opened.
						SharedPreferencesHelper.cleanAllData();
						// commit() writes synchronously, so the token is already removed before
						// LoginActivity starts.
						getSharedPreferences("config", MODE_PRIVATE).edit().remove("loginToken").commit();
						RongIMClient.getInstance().logout();
						ActivityTask.finish();
						startActivity(new Intent(SetActivity.this, LoginActivity.class));
					}
				});
				dialog.show();
			}
		});
		ll_resetMobile = (LinearLayout) findViewById(R.id.ll_resetMobile);
		ll_resetMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, ResetMobileActivity.class));
			}
		});
		ll_resetPwd = (LinearLayout) findViewById(R.id.ll_resetPwd);
		ll_resetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, RePasswordActivity.class));
			}
		});
		ll_updataup = (LinearLayout) findViewById(R.id.ll_updataup);
		ll_updataup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, UpdataCpActivity.class));
			}
		});
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, ServiceActivity.class));
			}
		});
		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, AboutActivity.class));
			}
		});
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Prefixes "V" to the installed versionName; getAppVersionName returns null when the
		// lookup throws.
		tv_version.setText("V"+getAppVersionName(this));
		tv_moblie=(TextView) findViewById(R.id.tv_moblie);
		tv_moblie.setText("000-5550100");
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; the number is read from tv_moblie, so the dialled number is whatever that
				// view shows.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tv_moblie.getText().toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 获取当前程序的版本号
	 */
	public static String getAppVersionName(Context context) {
		// Reads this package's versionName through PackageManager with flags 0; any exception is
		// swallowed, leaving null as the result.
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName; 
	}
	
	/**
	 * Declared after the methods but assigned in initView, which runs before any click handler
	 * reads them.
	 */
	private TextView tv_version;
	private TextView  tv_moblie;

}
