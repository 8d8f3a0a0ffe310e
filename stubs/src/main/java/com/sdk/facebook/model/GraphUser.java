package com.sdk.facebook.model;

/**
 * Stand-in for the Facebook Android SDK's Graph user (the real service isn't available here): the
 * signed-in user's id.
 */
public class GraphUser {

	private final String id;

	public GraphUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "GraphUser{id=" + id + "}";
	}
}
