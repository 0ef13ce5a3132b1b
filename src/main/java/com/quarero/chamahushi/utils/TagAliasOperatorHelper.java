/*
 * A singleton that turns alias requests into JPush calls. Only beans marked as alias actions with
 * action ACTION_SET lead to setAlias; every other request is ignored.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的别名设置
 */
public class TagAliasOperatorHelper {

	public static final int ACTION_SET = 2;

	private static TagAliasOperatorHelper mInstance;

	private TagAliasOperatorHelper() {

	}

	public static synchronized TagAliasOperatorHelper getInstance() {
		if (mInstance == null) {
			mInstance = new TagAliasOperatorHelper();
		}
		return mInstance;
	}

	public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
		if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
			return;
		}
		if (tagAliasBean.action == ACTION_SET) {
			// The sequence is passed on to JPush so that its result can be matched to this
			// request.
			JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
		}
	}

	/**
	 * A plain holder with public fields; left unfilled, isAliasAction is false, so handleAction
	 * ignores it.
	 */
	public static class TagAliasBean {
		public int action;
		public String alias;
		public boolean isAliasAction;
	}
}
