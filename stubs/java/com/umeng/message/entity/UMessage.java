/*
 * Stand-in for Umeng's push SDK, a remote service that can't be had here: a push message with the
 * fields the app reads.
 */
package com.umeng.message.entity;

public class UMessage {
	public int builder_id;
	public String title;
	public String text;
	public String ticker;
	public String custom;
}
