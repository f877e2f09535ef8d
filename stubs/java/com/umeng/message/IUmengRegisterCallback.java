/*
 * Stand-in for Umeng's push SDK, a remote service that can't be had here: the callback
 * PushAgent.register answers.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}
