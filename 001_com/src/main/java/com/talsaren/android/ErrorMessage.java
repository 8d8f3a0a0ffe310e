package com.talsaren.android;

// A server refusal: its code and message
public class ErrorMessage {

	private final int errorCode;
	private final String errorMessage;

	public ErrorMessage(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
