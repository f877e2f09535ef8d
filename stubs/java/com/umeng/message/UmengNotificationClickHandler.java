/*
 * Stand-in for Umeng's push SDK, a remote service that can't be had here: the notification click
 * handler the app extends; a custom action does nothing unless overridden.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
