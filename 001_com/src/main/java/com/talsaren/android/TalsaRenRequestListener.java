package com.talsaren.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for TalsaRen.asyncRequest and asyncRequestWithoutTicket: code 0 gives onComplete with the
 * reply's data text, another code onFailure, transport errors the matching on*Exception. Runs on
 * the request's worker thread; state is always null.
 */
public abstract class TalsaRenRequestListener implements TalsaRen.IRequestListener, TalsaRen.IRequestWithoutTicketListener {

	public abstract void onComplete(String response, Object state);

	public abstract void onIOException(IOException e, Object state);

	public abstract void onFileNotFoundException(FileNotFoundException e, Object state);

	public abstract void onMalformedURLException(MalformedURLException e, Object state);

	public abstract void onJSONException(JSONException e, Object state);

	public abstract void onItemException(int statusCode, Object state);

	public abstract void onFailure(ErrorMessage errorMessage, Object state);

	// asyncRequest: the reply already split
	@Override
	public void onComplete(int code, String message, String data) {
		if (code == 0) {
			onComplete(data, null);
		} else {
			onFailure(new ErrorMessage(code, message), null);
		}
	}

	// asyncRequestWithoutTicket: the whole reply
	@Override
	public void onComplete(String response) {
		try {
			new JSONObject(response);
		} catch (JSONException e) {
			onJSONException(e, null);
			return;
		}
		TalsaRenResponse resp = new TalsaRenResponse(response);
		onComplete(resp.getCode(), resp.getMessage(), resp.getData());
	}

	@Override
	public void onIOException(IOException ex) {
		onIOException(ex, null);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException ex) {
		onFileNotFoundException(ex, null);
	}

	@Override
	public void onMalformedURLException(MalformedURLException ex) {
		onMalformedURLException(ex, null);
	}
}
