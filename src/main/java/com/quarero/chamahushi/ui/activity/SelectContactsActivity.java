/*
 * Lets the user choose contacts, either to add to an existing group (when a "group_id" extra is
 * present) or to start a new one. initData fetches the address book, shows clones of its contacts,
 * preselects the contact whose id matches the "id" extra, and then asks getGroupUsers for current
 * members so taps on them are ignored. The "完成" action either sends one join request per selected
 * contact plus a group notification, finishing after every join succeeds, or passes the selected
 * ids to CreateGroupActivity. mSelectData is shared with the adapter and changed by row taps.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.PersonListViewAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class SelectContactsActivity extends BaseActivity {
	private ListView listView;
	private PersonListViewAdapter adapter;
	private List<PersonBean> mDatas;
	/**
	 * The same list object is handed to the adapter with setSelectData, so adds and removes here
	 * are visible to it.
	 */
	private List<PersonBean> mSelectData = new ArrayList<>();

	private ZzLetterSideBar sideBar;
	private TextView dialog;
	private TextView tv_buyerNum;
	private TextView tv_sellerNum;
	private TextView tv_bubblesCountContact;

	private List<GroupUserBean> mGroupUserBeanList = new ArrayList<>();
	private List<Integer> mGroupUsers = new ArrayList<>(); //群里已有成员

	private String mGroupId;
	private String mUid;

	/**
	 * Counts successful join responses; the activity finishes when it equals the number of
	 * selected contacts.
	 */
	int count;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		ActivityTask.addGroup(this);
		setContentView(R.layout.activity_select_contacts);
		initViews();
	}

	private void initViews() {
		mGroupId = getIntent().getStringExtra("group_id");

		mUid  = getIntent().getStringExtra("id");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("选择联系人");
		((TextView) findViewById(R.id.tv_text)).setText("完成");
		((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one contact must be selected before either branch runs.
				if (mSelectData.size() < 1) {
					Toast.makeText(SelectContactsActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(mGroupId)) {
						for (PersonBean pb: mSelectData) {
							joinGroup(String.valueOf(pb.getId()));
						}

						//发送官方通知信息
						sendNotificationMessage();

					}else {
						// Selected ids are joined with commas; ids 3, 7 and 9 become "3,7,9".
						String users = "";
						for (int i = 0; i < mSelectData.size(); i++) {
							if (TextUtils.isEmpty(users)) {
								users = String.valueOf(mSelectData.get(i).getId());
							}else {
								users += "," + mSelectData.get(i).getId();
							}
						}
						startActivity(new Intent(SelectContactsActivity.this, CreateGroupActivity.class).putExtra("users", users));
					}
				}
			}
		});
		sideBar = findViewById(R.id.sidebar);
		dialog = findViewById(R.id.tv_dialog);
		listView = findViewById(R.id.list_view);
		mDatas = new ArrayList<>();

		adapter = new PersonListViewAdapter(SelectContactsActivity.this, mDatas);
		adapter.setIsSelect("1");
		adapter.setSelectData(mSelectData);
		listView.setAdapter(adapter);
		initData();
		initEvent();
	}

	/**
	 * Joins the selected names with "、" (for example "A、B") into one information notice from the
	 * current user, sent to the group conversation. The callbacks are empty, so the result of the
	 * send is not acted on. It is sent right after the join requests are issued, without waiting
	 * for their responses.
	 */
	private void sendNotificationMessage() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mSelectData.size(); i++) {
			sb.append(mSelectData.get(i).getName());
			if (i != mSelectData.size() - 1) {
				sb.append("、");
			}
		}
		InformationNotificationMessage informationNotificationMessage =
				InformationNotificationMessage.obtain(CMHSApplication.getInstances().getUserBean().getName() + "邀请"
						+ sb.toString() + "加入了群组");

		Message message = Message.obtain(mGroupId, Conversation.ConversationType.GROUP, informationNotificationMessage);

		RongIM.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {

			}

			@Override
			public void onSuccess(Message message) {

			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	/**
	 * Parses the group's member list and adds each user_id to mGroupUsers, then gives the list to
	 * the adapter. A failure is ignored, which leaves the member list empty.
	 */
	private void getGroupUsers() {
		HttpRequestHelper.usersGroup(mGroupId, new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGroupUserBeanList = new Gson().fromJson(data, new TypeToken<List<GroupUserBean>>() {}.getType());

						for (GroupUserBean gb: mGroupUserBeanList) {

							mGroupUsers.add(gb.user_id);
						}

						adapter.setGroupUsers(mGroupUsers);
					}
				});
			}

			@Override
			public void onFail(int errorCode, String msg) {

			}
		});
	}
	
	/**
	 * Sends one join request for a single user. Each success increments count on the UI thread, so
	 * with three selected contacts the activity closes after the third success. A failed request
	 * is not counted, so the activity stays open.
	 */
	private void joinGroup(final String userId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("group_id", mGroupId);

		HttpRequestHelper.joinGroup(params, new OKHttpCallBack() {
			@Override
			public void onSucess(String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						count ++;
						if (count == mSelectData.size()) {
							finish();
						}
					}
				});
			}

			@Override
			public void onFail(int errorCode, String msg) {

			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		showLoadingDialog(this);
		HttpRequestHelper.myContact(new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading_dialog.dismiss();
						AddressBookBean addressBookBean = new Gson().fromJson(data, AddressBookBean.class);
						ArrayList<PersonBean> contacts = (ArrayList<PersonBean>) addressBookBean.getContacts();
						ArrayList<PersonBean> my_buyer = (ArrayList<PersonBean>) addressBookBean.getMy_buyer();
						ArrayList<PersonBean> my_seller = (ArrayList<PersonBean>) addressBookBean.getMy_seller();
						CMHSApplication.getInstances().setAddressBookBean(addressBookBean);
						if (contacts != null && !contacts.isEmpty()) {
							ArrayList<PersonBean> personBeans = new ArrayList<>();
							for (PersonBean personBean :
									contacts) {
								// The list shown holds the results of clone(), not the objects
								// stored in the application with setAddressBookBean.
								personBeans.add(personBean.clone());
							}
							mDatas = personBeans;
							adapter.updateListView(mDatas);

							// The contact whose id equals the "id" extra starts out selected.
							if (!TextUtils.isEmpty(mUid)) {
								for (PersonBean pb: mDatas) {
									if (mUid.equals(String.valueOf(pb.getId()))) {
										mSelectData.add(pb);
									}
								}
							}

							// Member lookup runs only after a non-empty contact list has been
							// shown.
							getGroupUsers();
						}
					}
				});
			}

			@Override
			public void onFail(int errorCode, final String msg) {
				loading_dialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(SelectContactsActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * 监听事件
	 */
	public void initEvent() {
		sideBar.setLetterTouchListener(listView, adapter, dialog, new OnLetterTouchListener() {
			@Override
			public void onLetterTouch(String letter, int position) {

			}

			@Override
			public void onActionUp() {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps on header rows do nothing.
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				if (!TextUtils.isEmpty(mGroupId)) {
					// Contacts already in the group cannot be toggled.
					if (mGroupUsers.contains(mDatas.get(position).getId())) {
						// 已是群成员
						return;
					}
					// The row's icon state and the selection list are flipped together. In group
					// mode the button label is not updated.
					ImageView iv_select = view.findViewById(R.id.select_icon);
					if (iv_select.isSelected()) {
						iv_select.setSelected(false);
						mSelectData.remove(mDatas.get(position));
					}else{
						iv_select.setSelected(true);
						mSelectData.add(mDatas.get(position));
					}
				} else {
					ImageView iv_select = view.findViewById(R.id.select_icon);

					if (iv_select.isSelected()) {
						iv_select.setSelected(false);
						mSelectData.remove(mDatas.get(position));
					}else{
						iv_select.setSelected(true);
						mSelectData.add(mDatas.get(position));
					}
					((TextView) findViewById(R.id.tv_text)).setText("完成(" + mSelectData.size() + ")");
				}
			}
		});

	}
}
