package com.talsaren.android;

// The error handed to TalsaRen.DialogListener
public class TalsaRenError extends Exception {

	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public TalsaRenError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
