/*
 * Stand-in for Umeng's push SDK, a remote service that can't be had here: one agent per process.
 * register makes a device token on the device (a random UUID in hex) and reports it on the main
 * looper, as the service would; the message and click handlers are kept so a UMessage can be handed
 * to them; addAlias answers its callback on the main looper.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void register(final IUmengRegisterCallback callback) {
		final String deviceToken = UUID.randomUUID().toString().replace("-", "");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken);
			}
		});
	}

	public void addAlias(final String alias, String type, final UTrack.ICallBack callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMessage(true, alias);
			}
		});
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
