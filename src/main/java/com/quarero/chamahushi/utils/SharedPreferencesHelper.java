/*
 * Keeps the app's settings in one SharedPreferences file held in a static field, so init must run
 * before any other method. Login data and a token sit under fixed keys, and any string or int can
 * be stored by key. Each user's chat list is stored as a Gson JSON array under that user's numeric
 * id as the key. saveHomeMessage(bean) reads the list through getHomeMessage, merges the bean in,
 * and writes the list back. Every write uses commit, so it finishes before the method returns.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.HomeChatBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedPreferencesHelper {
	private static final String SP_NAME = "chamahushi";

	private static SharedPreferences mSharedPreferences;

	private SharedPreferencesHelper() {

	}

	public static void init(Context context) {
		// MODE_PRIVATE is 0, so the sum is just the multi-process flag.
		mSharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}

	public static final int APPTYPE_PHONE = 1;
	public static final int APPTYPE_BQ = 2;

	/**
	 * Only the login and token keys are blanked here; per-user chat lists and other keys keep
	 * their values.
	 */
	public static void cleanAllData() {
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("loginbean", "");
		mEditor.putString("rytoken", "");
		mEditor.commit();
	}

	public static void saveLoginInfo(String token) {
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("loginbean", token);
		mEditor.commit();

	}

	public static void saveHomeMessage(HomeChatBean bean) {
		String json = getHomeMessage();
		Type type;
		ArrayList<HomeChatBean> homeList;
		if (!TextUtils.isEmpty(json)) {
			type = new TypeToken<ArrayList<HomeChatBean>>() {
			}.getType();
			homeList = new Gson().fromJson(json, type);
		} else {
			homeList = new ArrayList<HomeChatBean>();
		}

		// 没有history数据
		if (homeList.size() == 0) {
			homeList.add(bean);
		} else {
			// 可能含着相同id,没处理
			for (int i = 0; i < homeList.size(); i++) {
				HomeChatBean saved = homeList.get(i);// 根据历史数据判断

				// When an entry has the same id, the new bean takes the old read count plus one (a
				// saved count of 2 becomes 3), and the old entry is dropped.
				if (saved.getId().equals(bean.getId())) {
					// 有就把呼叫记录覆盖旧数据
					bean.setIsRead(saved.getIsRead() + 1); // 小红点
					homeList.remove(i);
				}
			}
			// The newest message always goes to the front of the list.
			homeList.add(0, bean);
		}
		// The key is the id as a decimal string, so user 42 reads and writes key "42".
		int userId = CMHSApplication.getInstances().getUserBean().getId();
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(userId + "", new Gson().toJson(homeList));
		mEditor.commit();

	}

	/** 直接数据不用校验更改时用 */
	public static void saveHomeMessage(ArrayList<HomeChatBean> list) {
		// Overwrites the stored list as it is, with no id merge and no change to read counts.
		int userId = CMHSApplication.getInstances().getUserBean().getId();
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(userId + "", new Gson().toJson(list));
		mEditor.commit();
	}

	/**
	 * Copies the map's values in its iteration order and drops the keys; an empty map gives an
	 * empty list.
	 */
	public static List<HomeChatBean> mapTransitionList(
			Map<String, HomeChatBean> map) {
		List<HomeChatBean> list = new ArrayList<>();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add((HomeChatBean) entry.getValue());
		}
		return list;
	}

	public static String getHomeMessage() {
		int userId = CMHSApplication.getInstances().getUserBean().getId();
		// Returns "" when this user has nothing stored, and saveHomeMessage then starts a new
		// list.
		return mSharedPreferences.getString(userId + "", "");

	}

	public static void saveRYToken(String token) {
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("rytoken", token);
		mEditor.commit();
	}

	public static String getRYToken() {
		return mSharedPreferences.getString("rytoken", "");
	}

	public static String getLoginInfo() {
		return mSharedPreferences.getString("loginbean", "");
	}

	public static void setValue(String key, Object o) {
		Editor mEditor = mSharedPreferences.edit();
		// The value is stored as its String.valueOf text, so null is saved as "null"; read it back
		// with getValue, not getInt.
		mEditor.putString(key, String.valueOf(o));
		mEditor.commit();
	}

	public static String getValue(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}

	/**
	 * 根据参数key，获取int值
	 * 
	 * @param key
	 */
	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		return mSharedPreferences.getInt(key, defaultValue);
	}


	public static void setInt(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}
}
