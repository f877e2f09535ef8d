/*
 * Keeps a shared list of activities so the app can close them all together: add registers each
 * one, and exit finishes every non-null entry and then ends the process.
 */
package com.valvozo.emonitorcnCN.model;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityList {
	private static ActivityList sActivityList;
	private ArrayList<Activity> mActivities;

	public static ActivityList get() {
		if (sActivityList == null) {
			sActivityList = new ActivityList();
		}

		return sActivityList;
	}

	public ActivityList() {
		mActivities = new ArrayList<Activity>();
	}

	public ArrayList<Activity> get_activities() {
		return mActivities;
	}

	public Activity get_Activity(int i) {
		return mActivities.get(i);
	}

	public void add(Activity act) {
		mActivities.add(act);
	}

	/**
	 * 应用程序退出
	 * */
	public void exit() {
		try {
			for (Activity act : mActivities) {
				if (act != null) {
					act.finish();
				}
			}
		} catch (Exception e) {

		} finally {
			// Because this runs in finally, the process ends even if a finish call throws.
			System.exit(0);
		}

	}
}
