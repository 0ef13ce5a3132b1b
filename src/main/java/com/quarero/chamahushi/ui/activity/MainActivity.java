/*
 * Hosts the app's four main tabs in a ViewPager and, on start, connects to RongIM and checks for a
 * newer app version. onCreate builds the views first. It then uses a cached RongIM token, or
 * requests one from the server, before calling connect. getVersion runs alongside and hands the
 * parsed version data to mVersionHandler on the main thread. Tab changes flow both ways: a
 * navigation tap goes through switchTab, which moves the pager, and a swipe goes through
 * onPageSelected, which checks the matching menu item and calls switchTab to swap the header
 * widgets. The back key sends the user to the home screen rather than finishing.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ViewPagerAdapter;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.bean.VersionBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.fragment.AddressBookFragment;
import com.quarero.chamahushi.ui.fragment.FoundFragment;
import com.quarero.chamahushi.ui.fragment.HomeFragment;
import com.quarero.chamahushi.ui.fragment.MyFragment;
import com.quarero.chamahushi.ui.weight.BottomNavigationViewHelper;
import com.quarero.chamahushi.utils.CheckVersion;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private BottomNavigationView mBnv_buttom;
	private ViewPager mVp_main;
	private ViewPagerAdapter mVpa;
	private HomeFragment homeFragment;
	private AddressBookFragment addressBookFragment;
	private FoundFragment foundFragment;
	private MyFragment myFragment;
	private VersionBean mVb;
	private TextView mTv_title;
	private ImageView mIv_title;
	private ImageView mIv_right;
	private TextView mTvGuide, mTvCreateGroup;
	private LinearLayout rel_fx;
	private ImageView tv_send;
	private ImageView tv_seach;
	private String mRYToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTranslucentStatus();
		super.onCreate(savedInstanceState);
		initView();
		// The token is cached under "loginToken" in the private "config" file, else the one kept
		// after an earlier connection. When both are empty, a token is requested using the current
		// user's id, name and avatar. Otherwise the cached one is used to connect at once.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		mRYToken = sp.getString("loginToken", SharedPreferencesHelper.getRYToken());
		if (TextUtils.isEmpty(mRYToken)) {
			// Request body for the token. The id and name are turned into strings with + "", so a
			// null name is sent as the text "null".
			HashMap params = new HashMap<>();
			UserBean bean = CMHSApplication.getInstances().getUserBean();
			params.put("userId", bean.getId() + "");
			params.put("name", bean.getName() + "");
			params.put("portraitUri", bean.getAvatar());
			// The response is parsed as JSON and the token is read from its "mRYToken" field.
			// optString gives an empty string when the field is absent, and that empty token is
			// still passed to connect.
			HttpRequestHelper.getToken(params, new OKHttpCallBack() {
				@Override
				public void onSucess(final String data) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						mRYToken = jsonObject.optString("mRYToken");
						connect(mRYToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int status, String message) {

				}
			});
		} else {
			connect(mRYToken);
		}

		// The version check starts right away and does not wait for the RongIM connection.
		getVersion(mVersionHandler);

	}

	/**
	 * Fetches the Android version record. On success the JSON becomes a VersionBean, is stored on
	 * the application and is announced with an empty message 0, so the update check itself runs on
	 * the handler's thread. On failure, a non-empty server message is shown as a long toast on the
	 * UI thread.
	 */
	private void getVersion(final Handler handler) {
		HttpRequestHelper.version_android(new OKHttpCallBack() {
			@Override
			public void onSucess(String data) {
				mVb = new Gson().fromJson(data, VersionBean.class);
				CMHSApplication.getInstances().setVersionBean(mVb);

				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFail(int status, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(MainActivity.this, message,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * 升级更新的handler
	 */
	private Handler mVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mVb is always set by getVersion before this message arrives.
			String link = mVb.getVersion_url();

			// is_force_update is parsed as an int and stored on the application; a non-numeric
			// value makes Integer.parseInt throw here.
			if (!TextUtils.isEmpty(mVb.getIs_force_update())) {
				CMHSApplication.getInstances().setUpdate(
						Integer.parseInt(mVb.getIs_force_update()));
			}
			// 如果下载链接为空 或者服务器的版本号为空 则不升级
			if (TextUtils.isEmpty(link)
					|| TextUtils.isEmpty(mVb.getVersion_number())) {
				return;
			} else {
				CheckVersion.setUpVersion(MainActivity.this,
						mVb.getVersion_number(), link, 0, mVb.getChange_log(),
						false);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the found tab's data when the request code is 7, the code used when tv_send
		// opens ReleaseActivity, or when any started screen returns result code 8.
		if (requestCode == 7 || resultCode == 8) {
			foundFragment.flashData();
		}
	}

	private void connect(final String token) {

		// The connection is made only when the running process name equals the package name, that
		// is, in the app's main process; in any other process connect does nothing.
		if (getApplicationInfo().packageName.equals(CMHSApplication
				.getCurProcessName(getApplicationContext()))) {

			/**
			 * 建立与融云服务器的连接
			 */
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {

					Log.d("LoginActivity", "Token 错误");
					// The refused token is dropped, so the next start asks for a new one.
					getSharedPreferences("config", MODE_PRIVATE).edit().remove("loginToken").commit();
					SharedPreferencesHelper.saveRYToken("");
				}

				/**
				 * 连接融云成功
				 * 
				 * @param userid
				 *            当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					// A token the server accepted is cached so later starts skip the token
					// request. The current user's name and avatar are then set on RongIM under the
					// returned user id, and user info is set to travel with messages.
					SharedPreferencesHelper.saveRYToken(token);
					RongIM.getInstance()
							.setCurrentUserInfo(
									new UserInfo(userid, CMHSApplication
											.getInstances().getUserBean()
											.getName(), Uri
											.parse(CMHSApplication
													.getInstances()
													.getUserBean().getAvatar())));
					RongIM.getInstance().setMessageAttachedUserInfo(true);
				}

				/**
				 * 连接融云失败
				 * 
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					Log.d("LoginActivity", "--onSuccess" + errorCode);
				}
			});
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		setContentView(R.layout.activity_main);
		mBnv_buttom = (BottomNavigationView) findViewById(R.id.bnv_bottom);
		mBnv_buttom
				.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		BottomNavigationViewHelper.disableShiftMode(mBnv_buttom);

		mVp_main = (ViewPager) findViewById(R.id.vp_main);
		// With four pages, a limit of 4 keeps every tab's fragment alive, so switching tabs does
		// not rebuild them.
		mVp_main.setOffscreenPageLimit(4);// 屏幕外保留的页面数
		mVp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Unchecks the previously checked item, or item 0 when none has been tracked yet,
				// then checks the item at the new position and syncs the header through switchTab.
				// A navigation tap also lands here, because switchTab moves the pager. The second
				// switchTab call finds the pager already on that page and so does not move it
				// again.
				if (mMenuItem != null) {
					mMenuItem.setChecked(false);
				} else {
					mBnv_buttom.getMenu().getItem(0).setChecked(false);
				}
				mMenuItem = mBnv_buttom.getMenu().getItem(position);
				mMenuItem.setChecked(true);
				switchTab(mMenuItem);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The fragments are kept in fields as well as in the adapter list because onResume and
		// onActivityResult call refresh methods on them directly. The list order fixes the page
		// indexes 0 to 3 that switchTab and onResume rely on.
		mVpa = new ViewPagerAdapter(getSupportFragmentManager());
		mVp_main.setAdapter(mVpa);
		List<Fragment> mList = new ArrayList<>();
		homeFragment = HomeFragment.newInstance();
		addressBookFragment = AddressBookFragment.newInstance();
		foundFragment = FoundFragment.newInstance();
		myFragment = MyFragment.newInstance();
		mList.add(homeFragment);
		mList.add(addressBookFragment);
		mList.add(foundFragment);
		mList.add(myFragment);
		mVpa.setList(mList);
		mTvGuide = (TextView) findViewById(R.id.tv_user_guide);
		mTvCreateGroup = (TextView) findViewById(R.id.tv_create_group);
		mTv_title = (TextView) findViewById(R.id.tv_title);
		mIv_title = (ImageView) findViewById(R.id.iv_title);
		mIv_right = (ImageView) findViewById(R.id.iv_right);

		mIv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						AddContactActivity.class).putExtra("role", "0"));
			}
		});

		// The starting header matches the home tab as switchTab sets it, except that rel_fx keeps
		// whatever visibility the layout gives it.
		mTv_title.setVisibility(View.GONE);
		mIv_title.setVisibility(View.VISIBLE);
		mIv_right.setVisibility(View.GONE);
		mTvGuide.setVisibility(View.VISIBLE);
		mTvCreateGroup.setVisibility(View.VISIBLE);

		mTvGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(MainActivity.this,
						InformationActivity.class).putExtra("is_new", "1"));
			}
		});
		mTvCreateGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						SelectContactsActivity.class));
			}
		});

		rel_fx = (LinearLayout) findViewById(R.id.rel_fx);

		tv_send = (ImageView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 7 makes onActivityResult refresh the found tab when ReleaseActivity
				// returns.
				startActivityForResult(new Intent(MainActivity.this,
						ReleaseActivity.class), 7);

			}
		});
		tv_seach = (ImageView) findViewById(R.id.tv_seach);
		tv_seach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						SearchFoundActivity.class));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the settings, which listed this screen in ActivityTask to close it on log out.
		ActivityTask.remove(this);
		// Only the visible tab is refreshed on resume. Page 2 has no refresh here and is refreshed
		// through onActivityResult instead.
		if (mVp_main.getCurrentItem() == 0) {
			homeFragment.flashList();
		} else if (mVp_main.getCurrentItem() == 1) {
			addressBookFragment.flashCount();
		} else if (mVp_main.getCurrentItem() == 3) {
			myFragment.flashName();
		}
	}

	/**
	 * The menu item last checked, shared by the navigation listener and onPageSelected. It is null
	 * until the first tab change, and in that case onPageSelected unchecks item 0.
	 */
	private MenuItem mMenuItem;

	/**
	 * 切换页面
	 * 
	 * @param item
	 */
	private boolean switchTab(MenuItem item) {
		// Each case moves the pager only when it is not already on that page, then sets the header
		// for that tab. Home shows the image title and the guide and create-group buttons. The
		// address book shows a title and the add-contact button. Page 2 shows a title and the
		// rel_fx bar. The last tab shows only a title. An unknown item id returns false, so the
		// navigation view does not select it.
		switch (item.getItemId()) {

		case R.id.navigation_home:
			if (mVp_main.getCurrentItem() != 0) {
				mVp_main.setCurrentItem(0);
			}
			mTv_title.setVisibility(View.GONE);
			mIv_title.setVisibility(View.VISIBLE);
			mIv_right.setVisibility(View.GONE);
			rel_fx.setVisibility(View.GONE);
			mTvGuide.setVisibility(View.VISIBLE);
			mTvCreateGroup.setVisibility(View.VISIBLE);
			return true;
		case R.id.navigation_addressbook:
			if (mVp_main.getCurrentItem() != 1) {
				mVp_main.setCurrentItem(1);
			}
			mTv_title.setText("通讯录");
			mTv_title.setVisibility(View.VISIBLE);
			mIv_title.setVisibility(View.GONE);
			mIv_right.setVisibility(View.VISIBLE);
			rel_fx.setVisibility(View.GONE);
			mTvGuide.setVisibility(View.GONE);
			mTvCreateGroup.setVisibility(View.GONE);
			return true;
		case R.id.navigation_notifications:
			if (mVp_main.getCurrentItem() != 2) {
				mVp_main.setCurrentItem(2);
			}
			mTv_title.setText("生意圈");
			mTv_title.setVisibility(View.VISIBLE);
			mIv_title.setVisibility(View.GONE);
			mIv_right.setVisibility(View.GONE);
			rel_fx.setVisibility(View.VISIBLE);
			mTvGuide.setVisibility(View.GONE);
			mTvCreateGroup.setVisibility(View.GONE);
			return true;
		case R.id.navigation_person:
			if (mVp_main.getCurrentItem() != 3) {
				mVp_main.setCurrentItem(3);
			}
			mTv_title.setText("我的");
			mTv_title.setVisibility(View.VISIBLE);
			mIv_title.setVisibility(View.GONE);
			mIv_right.setVisibility(View.GONE);
			rel_fx.setVisibility(View.GONE);
			mTvGuide.setVisibility(View.GONE);
			mTvCreateGroup.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			// Recording the tapped item first lets onPageSelected treat it as the checked item
			// when switchTab moves the pager.
			mMenuItem = item;
			return switchTab(item);
		}
	};

	private boolean isExit = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		// Both the down and the up events of the back key are consumed, and onBackPressed runs
		// only on the up event, so one press acts once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 回到桌面而不结束应用
	 */
	private void exit() {
		// Starting the home launcher in a new task puts the app in the background. Since
		// super.onBackPressed is never called, this activity stays alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
