/*
 * Stand-in for Umeng's push SDK, a remote service that can't be had here: one tracker per process
 * whose click and dismiss statistics report nothing, and the alias callback PushAgent answers.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null)
			instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
	}

	public void trackMsgDismissed(UMessage msg) {
	}
}
