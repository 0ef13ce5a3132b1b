/*
 * Manages a list of contact mobile numbers. initData loads the saved numbers into mData, the add
 * view posts a new number, and a slide-out delete button on a row removes one. mData is the list
 * handed to ContactPhoneAdapter; each change to it is made on the UI thread and followed by
 * notifyDataSetChanged. After an add or delete succeeds, the user's num_mobile is set to
 * mData.size() and the user bean is saved as JSON through SharedPreferencesHelper.saveLoginInfo,
 * so the stored count follows the list.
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
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ContactPhoneAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.ContactPhoneBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.ListViewUtils;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系手机
 */
public class ContactPhoneActivity extends BaseActivity{
	private TextView et_phone;
	private TextView tv_add;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter. Rows are added on load and on add, and removed by
	 * position on delete.
	 */
	private ArrayList<ContactPhoneBean> mData = new ArrayList<>();
	private ContactPhoneAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		initView();
		// initView runs first so that adapter is set before initData's callback calls
		// notifyDataSetChanged.
		initData();
	}
     /**显示已经添加的联系手机**/
	private void initData() {
		showLoadingDialog(this);
		HttpRequestHelper.mobiles(new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				ContactPhoneActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading_dialog.dismiss();
						Type type = new TypeToken<ArrayList<ContactPhoneBean>>(){}.getType();
						  ArrayList<ContactPhoneBean> datas= new Gson().fromJson(data, type);
						// Loaded numbers are appended to whatever mData already holds; a null
						// parse result adds nothing.
						if (datas != null)
							mData.addAll(datas);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFail(int code, final String msg) {
				loading_dialog.dismiss();
				ContactPhoneActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!TextUtils.isEmpty(msg)){
			                Toast.makeText(ContactPhoneActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			            }	
					}
				});
			}
		});
	}
	
	private void initView() {
		setContentView(R.layout.activity_contactphone);
		((TextView)findViewById(R.id.tv_title)).setText("联系手机");
		
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		et_phone = (TextView) findViewById(R.id.et_phone);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String mobile = et_phone.getText().toString();
				// Only emptiness is checked; the number's format is left to the server.
				if(TextUtils.isEmpty(mobile)){
					Toast.makeText(ContactPhoneActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
					return;
				}
				showLoadingDialog(ContactPhoneActivity.this);
				HttpRequestHelper.addMobile(mobile, new OKHttpCallBack() {
					
					@Override
					public void onSucess(final String data) {
						
                      ContactPhoneActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									loading_dialog.dismiss();
									
									JSONObject jsonObject = new JSONObject(data);
									// optInt gives 0 when the response has no "id" field. The
									// stored id comes from the server, while the mobile is the one
									// typed.
									int id = jsonObject.optInt("id");
									ContactPhoneBean bean=new ContactPhoneBean();
									bean.setId(id);
									bean.setMobile(mobile);
									mData.add(bean);
									adapter.notifyDataSetChanged();
									
									// The count is taken from the list size after the add; for
									// example, two loaded numbers plus this one set num_mobile to
									// 3.
									CMHSApplication.getInstances().getUserBean().setNum_mobile(mData.size());
									SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
									
								} catch (JSONException e) {
									// If the response is not a JSON object, the add is skipped
									// entirely; the dialog was already dismissed before parsing.
									e.printStackTrace();
								}
							}
						});
					}
					
					@Override
					public void onFail(int code, final String msg) {
						loading_dialog.dismiss();
						ContactPhoneActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!TextUtils.isEmpty(msg)){
	                                Toast.makeText(ContactPhoneActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	                            }	
							}
						});
					}
				});
			}
		});
		
		mListView = (ListView) findViewById(R.id.mListView);
        adapter = new ContactPhoneAdapter(this, mData);
        mListView.setAdapter(adapter);
        adapter.setupListView(mListView);
        adapter.setOnClickSlideItemListener(new OnClickSlideItemListener() {
			@Override
			public void onClick(ISlide iSlide, View v, final int position) {
				int id = v.getId();
				if(id == R.id.btn_del){//删除
					// Closes the slid-open row before the request is sent.
					iSlide.close();
					// The server deletes by mobile number, not by the row's id.
					final String mobile = mData.get(position).getMobile();
					showLoadingDialog(ContactPhoneActivity.this);
					HttpRequestHelper.delMobile(mobile, new OKHttpCallBack() {
						
						@Override
						public void onSucess(String data) {
							ContactPhoneActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									loading_dialog.dismiss();
									
									// The row is removed only after the server confirms, so a
									// failed delete leaves it in place. The position used is the
									// one captured when the button was clicked.
									mData.remove(position);
									adapter.notifyDataSetChanged();
									// Re-measures the ListView height from its remaining rows
									// after the delete.
									ListViewUtils.setListViewHeightBasedOnChildren(mListView);
									
									// Keeps the count equal to the list size after a delete, in
									// memory and in the saved login info.
									CMHSApplication.getInstances().getUserBean().setNum_mobile(mData.size());
									SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
								}
							});
						}
						
						@Override
						public void onFail(int code, final String msg) {
							loading_dialog.dismiss();
							ContactPhoneActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!TextUtils.isEmpty(msg)){
		                                Toast.makeText(ContactPhoneActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		                            }	
								}
							});
						}
					});
				}
				
			}
			
			// Tapping the body of a row does nothing; only the delete button acts.
			@Override
			public void onItemClick(ISlide iSlide, View v, int position) {
				
			}
		});
	}
}
