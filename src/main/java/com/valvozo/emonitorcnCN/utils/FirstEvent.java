/*
 * Carries one push UMessage, set once in the constructor and read back through getMsg.
 */
package com.valvozo.emonitorcnCN.utils;

import com.umeng.message.entity.UMessage;

public class FirstEvent {
	private UMessage mMsg;

	public FirstEvent(UMessage msg) {
		this.mMsg = msg;
	}

	public UMessage getMsg() {
		return this.mMsg;
	}
}
