package com.valvozo.emonitorcnCN.model;

import java.util.List;

/**
 * What Gson makes of an alarm-list reply: {"details":[ ...FailureInfo fields... ]}.
 */
public class MyResult {
	private List<FailureInfo> details;

	public List<FailureInfo> getDetails() {
		return details;
	}
}
