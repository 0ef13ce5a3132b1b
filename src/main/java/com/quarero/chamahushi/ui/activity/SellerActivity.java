/*
 * Shows the signed-in user's seller contacts in a swipeable list, and lets the user open a
 * contact's details, add contacts, or delete one after confirming. Each time the screen resumes,
 * initData fetches the address book, stores it on the application object and copies its seller
 * list into mContacts. mContacts is the same list instance handed to LvAdapter, so every change to
 * it is followed by notifyDataSetChanged on the UI thread. A successful delete empties the list
 * and calls initData again, so rows are rebuilt from the server response rather than removed
 * locally.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.LvAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.List;

public class SellerActivity extends BaseActivity {

	private ListView mListView;
	/**
	 * The adapter holds this exact list, and click handlers index into it by row position, so it
	 * is only changed on the UI thread and each change is followed by a notify.
	 */
	private List<PersonBean> mContacts = new ArrayList<>();
	private  LvAdapter adapter;
	private ImageView iv_add;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		initView();
	}

	
	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate means the list is fetched again after returning
		// from the add or detail screens.
		super.onResume();
		initData();
	}


	/**
	 * Runs on every resume and after each delete; because the callback may arrive off the main
	 * thread, all list and adapter work in onSucess is posted with runOnUiThread.
	 */
	public void initData(){
				
		showLoadingDialog(this);
		HttpRequestHelper.myContact(new OKHttpCallBack() {
			
			@Override
			public void onSucess(final String data) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loading_dialog.dismiss();
						// Clearing before parsing means a response with no sellers, or one that
						// parses to null, leaves an empty list instead of stale rows.
						mContacts.clear();
						AddressBookBean addressBookBean = new Gson().fromJson(data, AddressBookBean.class);
						// Stored even when parsing yields null, so the application-wide address
						// book always reflects the latest response.
						CMHSApplication.getInstances().setAddressBookBean(addressBookBean);
						if (null != addressBookBean) {
							List<PersonBean> my_seller = addressBookBean.getMy_seller();
							if (null != my_seller && !my_seller.isEmpty()) {
								int size = my_seller.size();
								for (int i = 0; i < size; i++) {
									mContacts.add(my_seller.get(i));
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onFail(int code, final String msg) {
				loading_dialog.dismiss();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!TextUtils.isEmpty(msg)){
							Toast.makeText(SellerActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	
	
	}
	
	
	/**
	 * onCreate calls this before onResume, so adapter already exists when initData's callback
	 * calls notifyDataSetChanged.
	 */
	private void initView() {
		
		setContentView(R.layout.activity_buyers);
		((TextView)findViewById(R.id.tv_title)).setText("我的卖家");
		 findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.mListView);
		 adapter = new LvAdapter(this, mContacts);

		mListView.setAdapter(adapter);
		// Lets the adapter attach its slide handling to this ListView.
		adapter.setupListView(mListView);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the string "2" as "type", the same value given to delContact below.
				startActivity(new Intent(SellerActivity.this, GroupContactActivity.class).putExtra("type", "2"));
			}
		});
		adapter.setOnClickSlideItemListener(new OnClickSlideItemListener() {

			@Override
			public void onClick(final ISlide iSlide, View v, final int position) {
				
				// A tap on any view other than the delete button opens the details screen;
				// position indexes mContacts, so it relies on the list still matching the drawn
				// rows.
				if(v.getId()!=R.id.btn_del){
					startActivity(new Intent(SellerActivity.this, DataInfoActivity.class)
					.putExtra("id", mContacts.get(position).getId()));
				}else{
					// Collapses the slid-open row before the confirmation dialog appears.
					iSlide.close();
					GeneralDialog dialog = new GeneralDialog(SellerActivity.this, "确认删除吗？", true);
					dialog.setOnConfim(new GeneralDialog.OnConfim() {
						
						@Override
						public void onConfim() {
							// The id is turned into a string by concatenating it with "", and "2"
							// is sent as the second argument.
							HttpRequestHelper.delContact(mContacts.get(position).getId()+"", "2", new OKHttpCallBack() {
								
								@Override
								public void onSucess(String data) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(SellerActivity.this, "删除成功", Toast.LENGTH_LONG).show();
											// The list is emptied and redrawn at once, then
											// initData refills it from a fresh request.
											mContacts.clear();
											adapter.notifyDataSetChanged();
											initData();
										}
									});
								}
								
								@Override
								public void onFail(int code, final String msg) {
									loading_dialog.dismiss();
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(!TextUtils.isEmpty(msg)){
												Toast.makeText(SellerActivity.this, msg, Toast.LENGTH_LONG).show();
											}
										}
									});
								}
							});
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onItemClick(ISlide iSlide, View v, int position) {

			}
		});

	}
}
