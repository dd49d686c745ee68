/*
 * Immutable pair set once in the constructor: the action code that the answer is reported under,
 * and the url that is requested.
 */
package com.braviria.dy.communication;

/**
 * One request for RestClient: the protocol action its answer is reported under, and the url to
 * fetch.
 */
public class RestMessage {

	private int action;
	private String url;

	public RestMessage(int action, String url) {
		this.action = action;
		this.url = url;
	}

	public int getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}
}
