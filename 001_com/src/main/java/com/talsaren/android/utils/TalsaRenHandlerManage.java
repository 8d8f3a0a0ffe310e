package com.talsaren.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.notice.TalsaRenWelcomeDialog;
import com.quavoto.regcode.TalsaRenCheckRegCode;
import com.renvonix.TalsaRenMyfloatView;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class TalsaRenHandlerManage {

	// Builds TalsaRen.TalsaRenHandler on the main looper: senders are mostly worker threads, the work is UI
	public static void TalsaRen_HandlerManage(final Context context) {
		TalsaRen.TalsaRenHandler = new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: // dismiss the first login popup
					if (msg.obj instanceof PopupWindow && ((PopupWindow) msg.obj).isShowing()) {
						((PopupWindow) msg.obj).dismiss();
					}
					break;
				case 2: // dismiss the dialog in obj, and the Google Play spinner
					if (msg.obj instanceof Dialog && ((Dialog) msg.obj).isShowing()) {
						((Dialog) msg.obj).dismiss();
					}
					if (TalsaRen.mSpinner_googleplay != null && TalsaRen.mSpinner_googleplay.isShowing()) {
						TalsaRen.mSpinner_googleplay.dismiss();
					}
					break;
				case 4: // dismiss the shared spinner
					if (TalsaRen.mSpinner != null && TalsaRen.mSpinner.isShowing()) {
						TalsaRen.mSpinner.dismiss();
					}
					break;
				case 7: // after login: welcome banner for a few seconds (an earlier one closes first), then the notice
					Context ctx = (Context) msg.obj;
					if (hasMessages(20)) {
						removeMessages(20);
						TalsaRenWelcomeDialog.getInstance().cancel();
					}
					TalsaRenWelcomeDialog.getInstance().show(ctx,
							Util.parseJson(TalsaRen.LOGIN_AUTH_DATA).optString("user_name", TalsaRen.LOGIN_AUTH_USERID));
					sendEmptyMessageDelayed(20, 3000);
					TalsaRenLemonNotice.talsaRenNotice(ctx);
					break;
				case 20: // close the welcome banner
					TalsaRenWelcomeDialog.getInstance().cancel();
					break;
				case 8: // open the login centre
					TalsaRenLemonLoginCenter.lemonLoginCenter((Context) msg.obj, TalsaRen.iLemonLoginCenterListener);
					break;
				case 10: // float view, only one at a time
					if (TalsaRen.floatView == null) {
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						Context floatCtx = (Context) map.get("ctx");
						TalsaRen.floatView = new TalsaRenMyfloatView(floatCtx, (String) map.get("serverId"),
								(ArrayList<Integer>) map.get("idArrayList"));
						TalsaRen.floatView.show(floatCtx);
					}
					break;
				case 17: // activation code empty
					TalsaRenMyToast.showMessage(context, TalsaRenLanguageUtil.getString(context, TalsaRen.USER_LANG, 15));
					break;
				case 18: // activation code accepted
					TalsaRenMyToast.showMessage(context, TalsaRenLanguageUtil.getString(context, TalsaRen.USER_LANG, 16));
					if (TalsaRenCheckRegCode.dialog != null && TalsaRenCheckRegCode.dialog.isShowing()) {
						TalsaRenCheckRegCode.dialog.dismiss();
					}
					break;
				case 19: // activation code refused
					TalsaRenMyToast.showMessage(context, TalsaRenLanguageUtil.getString(context, TalsaRen.USER_LANG, 17));
					break;
				}
			}
		};
	}
}
