/*
 * Shows a list of colleagues fetched with HttpRequestHelper.colleague. onCreate builds the screen
 * and gives the empty mContacts list to ColleaguesAdapter, then initData shows a loading dialog
 * and sends the request. On success the JSON array is parsed into PersonBean objects on the UI
 * thread, added to mContacts, and the adapter is notified. On failure, a non-empty server message
 * is shown as a toast.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ColleaguesAdapter;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的同事
 */
public class ColleaguesActivity extends BaseActivity{
	private ListView mListView;
	/**
	 * This is the list handed to the adapter in initView. It starts empty and only initData adds
	 * to it.
	 */
	private List<PersonBean> mContacts = new ArrayList<>(10);
	private ColleaguesAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		// initView must run first so that adapter exists before the response callback calls
		// notifyDataSetChanged.
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.activity_colleagues);
		((TextView)findViewById(R.id.tv_title)).setText("我的同事");
		
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.mListView);
        adapter = new ColleaguesAdapter(this, mContacts);
        mListView.setAdapter(adapter);
        adapter.setupListView(mListView);
	}

	public void initData() {
		showLoadingDialog(this);
		HttpRequestHelper.colleague(new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				ColleaguesActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loading_dialog.dismiss();
						// The TypeToken keeps the generic element type, so Gson builds PersonBean
						// objects instead of untyped maps.
						Type type = new TypeToken<ArrayList<PersonBean>>(){}.getType();
						ArrayList<PersonBean> result = new Gson().fromJson(data, type);
						// A null or empty result leaves the list as it was, but the adapter is
						// still notified below.
						if(result != null && !result.isEmpty()){
							int size = result.size();
							for(int i=0;i<size;i++){
								mContacts.add(result.get(i));
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFail(int code, final String msg) {
				loading_dialog.dismiss();
				ColleaguesActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!TextUtils.isEmpty(msg)){
			                Toast.makeText(ColleaguesActivity.this, msg, Toast.LENGTH_LONG).show();
			            }
					}
				});
			}
		});
			
	}
}
