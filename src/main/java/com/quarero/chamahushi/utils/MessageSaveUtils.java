package com.quarero.chamahushi.utils;

import com.quarero.chamahushi.bean.HomeChatBean;

public class MessageSaveUtils {

	/** 保存到首页的会话列表 */
	public static void saveMessage(HomeChatBean bean) {
		SharedPreferencesHelper.saveHomeMessage(bean);
	}
}
