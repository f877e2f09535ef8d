/*
 * Holds a message's title, time and content, set once in the constructor and read only through
 * getters; being Serializable lets it travel as an intent extra.
 */
package com.valvozo.emonitorcnCN.model;

import java.io.Serializable;

/**
 * One message, handed to MessageDetailActivity as its "Message" extra.
 */
public class MessageBean implements Serializable {
	private String title;
	private String time;
	private String content;

	public MessageBean(String title, String time, String content) {
		this.title = title;
		this.time = time;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
