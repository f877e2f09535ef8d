/*
 * Takes a push UMessage in its constructor and stores nothing.
 */
package com.valvozo.emonitorcnCN.util;

import com.umeng.message.entity.UMessage;

public class PushMessage {

	public PushMessage(UMessage msg){
	}
}
