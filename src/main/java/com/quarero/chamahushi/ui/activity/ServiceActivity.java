/*
 * Shows the service agreement: a WebView loads a fixed HTTPS address with JavaScript enabled, and
 * the back control finishes the activity.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

/**
 * 服务协议界面
 */

public class ServiceActivity extends BaseActivity{
	
	private WebView wv_service;
	/**
	 * Fixed address, not read from the intent, so every caller sees the same page.
	 */
	private String url="https://api.service.example/v1/register/agreement";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setTranslucentStatus();
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.activity_service);
		((TextView)findViewById(R.id.tv_title)).setText("服务协议");
		 findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv_service =(WebView)findViewById(R.id.wv_service);
		// JavaScript is enabled so the page's scripts run, and scripts may also open windows
		// without a user gesture.
		wv_service.getSettings().setJavaScriptEnabled(true);
		wv_service.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_service.loadUrl(url);
		
	}

}
