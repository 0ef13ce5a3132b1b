/*
 * Stores a sent message in the home conversation list kept in SharedPreferences, then reads the
 * list back and clears the unread mark on its first entry before saving it again.
 */
package com.quarero.chamahushi.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.bean.HomeChatBean;

import java.util.ArrayList;

public class MessageSaveUtils {

	/** 保存自己发出的消息到首页的会话列表；自己发了消息，这个会话就没有未读了 */
	public static void saveMessage(HomeChatBean bean) {
		SharedPreferencesHelper.saveHomeMessage(bean);
		ArrayList<HomeChatBean> list = new Gson().fromJson(SharedPreferencesHelper.getHomeMessage(),
				new TypeToken<ArrayList<HomeChatBean>>() {
				}.getType());
		// Only the entry at index 0 is changed.
		list.get(0).setIsRead(0);
		SharedPreferencesHelper.saveHomeMessage(list);
	}
}
