/*
 * Stand-in for Umeng's analytics SDK, a remote service that can't be had here: the calls the app
 * makes are kept and report nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
	}

	public static void enableEncrypt(boolean enable) {
	}
}
