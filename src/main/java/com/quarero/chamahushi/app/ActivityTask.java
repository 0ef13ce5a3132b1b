package com.quarero.chamahushi.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of a flow so that they can be closed together: the main list (logout,
 * the add-contact and registration flows) and a second list for the group-creation flow.
 */
public class ActivityTask {

	private static List<Activity> mActivities = new ArrayList<>();
	private static List<Activity> mGroupActivities = new ArrayList<>();

	public static void add(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public static void remove(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * Finishes every registered screen and empties the list.
	 */
	public static void finish() {
		for (Activity activity : new ArrayList<>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	public static void addGroup(Activity activity) {
		if (!mGroupActivities.contains(activity)) {
			mGroupActivities.add(activity);
		}
	}

	/**
	 * Finishes every screen of the group flow and empties that list.
	 */
	public static void removeGroup() {
		for (Activity activity : new ArrayList<>(mGroupActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mGroupActivities.clear();
	}
}
