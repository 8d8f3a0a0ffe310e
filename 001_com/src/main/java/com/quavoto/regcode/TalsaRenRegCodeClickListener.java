/*
 * Handles the click that submits an activation code. It shows a shared loading spinner, reads the
 * code from TalsaRenCheckRegCode's text field and stores it there. It then POSTs the code with the
 * user id, product id, device id and MAC address. The outcome reaches TalsaRen.TalsaRenHandler as
 * message 18 when the server's result is 1, as 19 for any other result, and as 17 for an empty
 * field. Every path dismisses the spinner.
 */
package com.quavoto.regcode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.talsaren.android.ErrorMessage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenError;
import com.talsaren.android.TalsaRenRequestListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.Util;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

class TalsaRenRegCodeClickListener implements View.OnClickListener {
	/**
	 * Used to build the spinner on the first click, to read the device id and MAC address, and as
	 * the parent of failure alerts.
	 */
	private final Context context;

	TalsaRenRegCodeClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// One spinner is shared through TalsaRen and created only on first use, with the first
		// click's context.
		if (TalsaRen.mSpinner == null) {
			TalsaRen.mSpinner = new ProgressDialog(context);
			TalsaRen.mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Requested here because the dialog's content is not set yet.
			TalsaRen.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TalsaRen.mSpinner.setMessage("Loading...");
		}
		// Shown before the input check, so even an empty field flashes the spinner before the else
		// branch dismisses it.
		TalsaRen.mSpinner.show();
		// Only an exact empty string counts as no input; spaces alone pass the check and are sent
		// as the code.
		if (!TalsaRenCheckRegCode.editText.getText().toString().equals("") && TalsaRenCheckRegCode.editText.getText().toString() != null) {
			TalsaRenCheckRegCode.regCode = TalsaRenCheckRegCode.editText.getText().toString();
			//发送请求
			Bundle parameters = new Bundle();
			parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
			parameters.putString("card_no", TalsaRenCheckRegCode.regCode);
			parameters.putString("card_type", "1000");
			parameters.putString("product_id", TalsaRen.GAME_ID);
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
			parameters.putString("mac", TalsaRenUtil.getLocalMacAddress(context));

			TalsaRen.asyncRequest(TalsaRenURLMessage.REG_Code, parameters, "POST", new TalsaRenRequestListener() {
				public void onComplete(String response, Object state) {
					// Dismissed before parsing, so the spinner closes whatever the response holds.
					TalsaRen.mSpinner.dismiss();
					final JSONObject json = Util.parseJson(response);
					//判断返回的结果
					if(json.optInt("result") == 1) {
						
						Message msg = new Message();
						msg.what = 18;
						TalsaRen.TalsaRenHandler.sendMessage(msg);
					}
					else {
						Message msg = new Message();
						msg.what = 19;
						TalsaRen.TalsaRenHandler.sendMessage(msg);
					}
				}

				public void onIOException(IOException e, Object state) {
					TalsaRen.mSpinner.dismiss();
					TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "IOException");
				}

				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					TalsaRen.mSpinner.dismiss();
					TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "FileNotFoundException");
				}

				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					TalsaRen.mSpinner.dismiss();
					TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "MalformedURLException");
				}

				public void onJSONException(JSONException e, Object state) {
					TalsaRen.mSpinner.dismiss();
					TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "JSONException");
				}

				public void onItemException(int StatusCode, Object state) {
					TalsaRen.mSpinner.dismiss();
					TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "ItemException");
				}
				
				@Override
				public void onFailure(ErrorMessage errorMessage, Object state) {
					// Every failure shows an alert titled GAME_SDK_ERROR_TITITLE, with the code
					// and message combined by AddDate. It then notifies DialogListener when one is
					// set.
					TalsaRen.mSpinner.dismiss();
					TalsaRenError err =new TalsaRenError(errorMessage.getErrorMessage(),errorMessage.getErrorCode());
					Util.showAlert(context,TalsaRen.GAME_SDK_ERROR_TITITLE, 
							Util.AddDate(errorMessage.getErrorCode()+"", errorMessage.getErrorMessage()));
						
					if (TalsaRen.DialogListener != null)
					TalsaRen.DialogListener.onError(err);		
				}

			});
			
		} else {
			TalsaRenLogUtil.i(TalsaRenCheckRegCode.TAG, "此时激活码输入内容为空");
			TalsaRen.mSpinner.dismiss();
			Message msg = new Message();
			msg.what = 17;
			TalsaRen.TalsaRenHandler.sendMessage(msg);
		}
	}
}
