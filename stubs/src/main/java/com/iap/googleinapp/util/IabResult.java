package com.iap.googleinapp.util;

/**
 * Stand-in for the Play billing helper's result (the store's billing service isn't available
 * here): success or failure with a readable message.
 */
public class IabResult {

	private final boolean success;
	private final String message;

	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
