/*
 * Lets the user choose another group member to become the group owner. It reuses the
 * contact-selection layout with a letter sidebar, loads the members once from initViews and
 * removes the current user's own entry before handing the list to the adapter. Tapping a row opens
 * a confirmation dialog. Confirming sends the token, the chosen user_id and the group_id through
 * groupOwner and closes the screen on success.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.GroupOwnerListViewAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class GroupOwnerActivity extends BaseActivity {
	private ZzLetterSideBar sideBar;
    private TextView dialog;
    private ListView listView;
    private GroupOwnerListViewAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the response arrives. It is replaced by the
     * parsed response, and row clicks index into it.
     */
    private List<GroupUserBean> mGroupUserBeanList = new ArrayList<GroupUserBean>();
    private String mGroupId;
    GeneralDialog generalDialog;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_select_contacts);
		initViews();
	}
	private void initViews() {
		mGroupId = getIntent().getStringExtra("group_id");
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("更换群主");
		sideBar = (ZzLetterSideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.tv_dialog);
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter starts with the empty list. Because the field is later reassigned, the new
        // list has to be passed on through updateListView.
        adapter = new GroupOwnerListViewAdapter(this,mGroupUserBeanList);
        listView.setAdapter(adapter);
        getGroupUsers();
        initEvent();
	}
	private void getGroupUsers() {
		HttpRequestHelper.usersGroup(mGroupId, new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				GroupOwnerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGroupUserBeanList = new Gson().fromJson(data, new TypeToken<List<GroupUserBean>>(){}.getType());
						// Removes only the first entry whose user_id matches the logged-in user.
						// The break stops the loop right after the removal, so index shifting
						// after remove never matters.
						for (int i = 0; i < mGroupUserBeanList.size(); i++) {
							if (mGroupUserBeanList.get(i).user_id == CMHSApplication.getInstances().getUserBean().getId()) {
								mGroupUserBeanList.remove(i);
								break;
							}
						}
						// The adapter now holds the same list that row clicks read, so positions
						// line up with the displayed rows.
						adapter.updateListView(mGroupUserBeanList);
					}
				});
			}
			
			@Override
			public void onFail(int code, String msg) {
				
			}
		});
	}
	public void initEvent() {
        // Connects the sidebar to the list and adapter so touching a letter moves the list; both
        // extra callbacks do nothing.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on header rows are ignored.
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
				showDialog(groupUserBean);
			}
		});

    }
	/**
	 * Builds a confirmation dialog naming the chosen member; only confirming triggers the owner
	 * change.
	 */
	private void showDialog(final GroupUserBean groupUserBean) {
		generalDialog = new GeneralDialog(this,
		"确定更换"+groupUserBean.name+"为群主,您将失去群主权限?",true);
		generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
			@Override
			public void onConfim() {
				// The numeric user_id is sent as a string parameter.
				groupOwner(String.valueOf(groupUserBean.user_id));
			}
		});
		generalDialog.show();
	}
	/**
	 * Sends the session token, the new owner's id and the group id, and finishes the screen once
	 * the server reports success.
	 */
	private void groupOwner(String mUserId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", CMHSApplication.getInstances().getUserBean().getToken());
		params.put("user_id", mUserId);
		params.put("group_id", mGroupId);
		HttpRequestHelper.groupOwner(params, new OKHttpCallBack() {
			@Override
			public void onSucess(String data) {
				GroupOwnerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
			
			@Override
			public void onFail(int code, String msg) {
				
			}
		});
	}
}
