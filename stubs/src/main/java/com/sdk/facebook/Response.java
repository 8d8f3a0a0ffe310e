package com.sdk.facebook;

import java.net.HttpURLConnection;

/**
 * Stand-in for the Facebook Android SDK's request response (the real service isn't available
 * here): the HTTP status the stand-in Request answered with, and its error when it refused.
 */
public class Response {

	private final int code;
	private final FacebookRequestError error;

	Response(int code, FacebookRequestError error) {
		this.code = code;
		this.error = error;
	}

	public HttpURLConnection getConnection() {
		return new HttpURLConnection(null) {
			{
				responseCode = code;
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "Response{code=" + code + ", error=" + error + "}";
	}
}
