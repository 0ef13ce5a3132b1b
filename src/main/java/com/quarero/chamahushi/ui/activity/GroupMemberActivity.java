/*
 * Shows a group's members in a five-column grid and reloads them each time the screen resumes.
 * getGroupInfo fetches the group record first, and only after it is stored does getGroupUsers
 * fetch the member list, so the adapter can rely on both. Both responses are parsed with Gson and
 * applied on the UI thread. The adapter adds trailing action tiles after the members: add and
 * remove when the group's uid equals the logged-in user's id, otherwise add only. Tapping a member
 * goes through info and, for non-friends, search to pick which screen opens next.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.CustomGridLayoutManager;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberActivity extends BaseActivity {

	private GroupMemberAdapter mGroupMemberAdapter;
	/**
	 * Null until the first member response arrives, and getItemCount returns 0 while it is null,
	 * so no row is bound before both requests have finished.
	 */
	private List<GroupUserBean> mGroupUserBeanList;
	/**
	 * Read from the launching intent's "group_id" extra, passed to every request and forwarded to
	 * the add and remove screens.
	 */
	private String mGroupId;
	/**
	 * Stored before getGroupUsers is called, so it is already set whenever mGroupUserBeanList is
	 * non-null and the adapter reads its uid.
	 */
	private GroupInfoBean mGroupInfoBean;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_group_member);
		// These image settings are reused by onBindViewHolder for every avatar.
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.tx_caise) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.tx_caise) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.tx_caise) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)                // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)                  // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)           // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();       
		// Must run after setContentView because initViews looks up views in that layout.
		initViews();
	}

	private void initViews() {
		mGroupId = getIntent().getStringExtra("group_id");
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Five columns per row, with scrolling switched off through the custom manager's
		// setScrollEnabled.
		CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(this, 5);
		customGridLayoutManager.setScrollEnabled(false);
		mRecyclerView.setLayoutManager(customGridLayoutManager);
		mGroupMemberAdapter = new GroupMemberAdapter();
		mRecyclerView.setAdapter(mGroupMemberAdapter);
		findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("群组成员");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads members whenever the screen returns to the
		// foreground, including after the add or remove screens opened from the grid finish.
		getGroupInfo();
	}

	private void getGroupUsers() {
		HttpRequestHelper.usersGroup(mGroupId, new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				// The list and adapter are only touched on the UI thread, so the parsed result is
				// handed over with runOnUiThread.
				GroupMemberActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A TypeToken is needed so Gson builds a List of GroupUserBean rather than
						// untyped maps. The whole list is replaced, not merged.
						mGroupUserBeanList = new Gson().fromJson(data, new TypeToken<List<GroupUserBean>>(){}.getType());
						mGroupMemberAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onFail(int code, String msg) {
				
			}
		});
	}

	private void getGroupInfo() {
		HttpRequestHelper.getGroupInfo(mGroupId, new OKHttpCallBack() {
			@Override
			public void onSucess(final String data) {
				GroupMemberActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGroupInfoBean = new Gson().fromJson(data, GroupInfoBean.class);
						// Chained here so the member request starts only after the group info,
						// which decides the tile count, has been stored.
						getGroupUsers();
					}
				});
			}
			
			@Override
			public void onFail(int code, String msg) {
				
			}
		});
	}
	
	/**
	 * Looks up one member by id and opens the details screen for a friend, or otherwise starts the
	 * search-by-phone path.
	 */
	private void info(final int id){
		
		HttpRequestHelper.info(id, new OKHttpCallBack() {
			
			@Override
			public void onSucess(final String data) {
				GroupMemberActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						
						InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
						// Only an is_friend value of 1 counts as a friend; any other value sends
						// the member's mobile number to search.
						if (infoBean.getIs_friend() == 1) {
							startActivity(new Intent(GroupMemberActivity.this,DataInfoActivity.class).putExtra("id", id));
						}else {
							search(infoBean.getMobile());
						}
						
					}
				});
			}
			@Override
			public void onFail(int code, String msg) {
				
			}
		});
	}
	/**
	 * Looks a user up by phone number and opens the add screen with the parsed UserBean as the
	 * "userBean" extra.
	 */
	private void search(String phone){
		
		HttpRequestHelper.search(phone, new OKHttpCallBack() {
			
			@Override
			public void onSucess(final String data) {
				
				GroupMemberActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						UserBean userBean = new Gson().fromJson(data, UserBean.class);
						
						startActivity(new Intent(GroupMemberActivity.this,
								AddAddressBookActivity.class).putExtra("userBean", userBean));
					}
				});
			}
			
			@Override
			public void onFail(int code, String msg) {
			}
		});
	}
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Binds members first, followed by one or two action tiles whose positions are counted from
	 * the end of the grid.
	 */
	private class GroupMemberAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ChildViewHolder(LayoutInflater.from(GroupMemberActivity.this).inflate(R.layout.group_per_item, null));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
			// For the owner with 3 members, getItemCount is 5: positions 0 to 2 are members, 3 is
			// the add tile and 4 the remove tile. A non-owner with 3 members gets 4 items, with
			// position 3 as the add tile.
			if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
				if (position == getItemCount() - 2) {
					childViewHolder.mHead.setImageResource(R.mipmap.group_jia);
					// Clearing the name keeps text from a recycled member row off the tile.
					childViewHolder.mName.setText("");
				}else if (position == getItemCount() - 1) {
					childViewHolder.mHead.setImageResource(R.mipmap.group_jian);
					childViewHolder.mName.setText("");
				}else {
					GroupUserBean userBean = mGroupUserBeanList.get(position);
					childViewHolder.mName.setText(userBean.name);
					loader.displayImage(userBean.avatar, childViewHolder.mHead, options);
				}
			}else {
				if (position == getItemCount() - 1) {
					childViewHolder.mHead.setImageResource(R.mipmap.group_jia);
					childViewHolder.mName.setText("");
				}else {
					GroupUserBean userBean = mGroupUserBeanList.get(position);
					childViewHolder.mName.setText(userBean.name);
					loader.displayImage(userBean.avatar, childViewHolder.mHead, options);
				}
			}
			// The click branches repeat the bind branches so each tile's action matches its image;
			// position is the one captured at bind time.
			childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
						if (position == getItemCount() - 2) {
							// Add tile for the owner; both tiles forward the group id so the next
							// screen acts on this group.
							startActivity(new Intent(GroupMemberActivity.this,SelectContactsActivity.class).putExtra("group_id", mGroupId));
						}else if (position == getItemCount() - 1) {
							startActivity(new Intent(GroupMemberActivity.this,DelGroupMebActivity.class).putExtra("group_id", mGroupId));
						}else {
							GroupUserBean userBean = mGroupUserBeanList.get(position);
							info(userBean.user_id);
						}
					}else {
						if (position == getItemCount() - 1) {
							startActivity(new Intent(GroupMemberActivity.this,SelectContactsActivity.class).putExtra("group_id", mGroupId));
						}else {
							GroupUserBean userBean = mGroupUserBeanList.get(position);
							info(userBean.user_id);
						}
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			if (mGroupUserBeanList == null) {
				return 0;
			}else {
				if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
					return mGroupUserBeanList.size() + 2;
				}else {
					return mGroupUserBeanList.size() + 1;
				}
			}
		}

		public class ChildViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Views of one grid cell, looked up once per holder in the constructor.
			 */
			LinearLayout mItem;
			ImageView mHead;
			TextView mName;
			public ChildViewHolder(View itemView) {
				super(itemView);
				mItem = (LinearLayout) itemView.findViewById(R.id.item);
				mHead = (ImageView) itemView.findViewById(R.id.head);
				mName = (TextView) itemView.findViewById(R.id.name);
			}
		}
	}
}
