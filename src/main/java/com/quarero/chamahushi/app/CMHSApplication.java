package com.quarero.chamahushi.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.bean.VersionBean;
import com.quarero.chamahushi.ui.activity.ChatActivity;
import com.quarero.chamahushi.ui.fragment.HomeFragment;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The application: holds the logged-in user and the last address book for the screens, and sets
 * up the image loader, IM and push when the process starts.
 */
public class CMHSApplication extends Application {

	private static CMHSApplication mInstance;

	private UserBean mUserBean;
	private AddressBookBean mAddressBookBean;
	private VersionBean mVersionBean;
	/**
	 * 1 when the server asks for a forced update.
	 */
	private int mUpdate;
	/**
	 * Download percentage of a new version, set by the download and read by VersionService.
	 */
	private volatile int mLoading_process;

	public static CMHSApplication getInstances() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		SharedPreferencesHelper.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		RongIM.init(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Each received message goes to the open chat screen and to the home list.
		RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int left) {
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(CMHSApplication.this);
				Intent intent = new Intent(ChatActivity.MESSAGE_RECEIVED_ACTION);
				intent.putExtra(ChatActivity.MESSAGE, message);
				manager.sendBroadcast(intent);
				manager.sendBroadcast(new Intent(HomeFragment.MESSAGE_RECEIVED_ACTION).putExtra(HomeFragment.MESSAGE, message));
				return false;
			}
		});
	}

	/**
	 * The name of the current process, or the package name when it cannot be found.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return context.getPackageName();
	}

	public UserBean getUserBean() {
		return mUserBean;
	}

	public void setUserBean(UserBean userBean) {
		mUserBean = userBean;
	}

	public AddressBookBean getAddressBookBean() {
		return mAddressBookBean;
	}

	public void setAddressBookBean(AddressBookBean addressBookBean) {
		mAddressBookBean = addressBookBean;
	}

	public void setVersionBean(VersionBean versionBean) {
		mVersionBean = versionBean;
	}

	public int getUpdate() {
		return mUpdate;
	}

	public void setUpdate(int update) {
		mUpdate = update;
	}

	public int getLoading_process() {
		return mLoading_process;
	}

	public void setLoading_process(int loading_process) {
		mLoading_process = loading_process;
	}
}
