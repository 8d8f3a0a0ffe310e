/*
 * Fetches a notice from the server and shows its HTML in a dialog held in static fields.
 * talsaRenNotice builds or rebinds the dialog and its views, sizes the dialog for the current
 * orientation, then sends a GET without a ticket. On success the response's content is posted to
 * the handler, which loads it into the WebView and, when a user id is set, shows the dialog in a
 * second message. Closing the dialog can start the activation check when login auth data is
 * present. Failures pass through an error-code filter before reaching the dialog listener and an
 * alert.
 */
package com.quavoto.notice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaren.android.ErrorMessage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenError;
import com.talsaren.android.TalsaRenRequestListener;
import com.talsaren.android.Util;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.regcode.TalsaRenCheckActivated;
import com.unionconfig.constant.TalsaRenURLMessage;

/**
 * Shows a server notice in one shared dialog. Views, dialog and text are static, so each call from
 * the same screen reuses its dialog and rebinds the view fields.
 */
public class TalsaRenLemonNotice {

	private static final String TAG = "TalsaRenLemonNotice";
	static TextView lemonnoticetitle;
	static WebView lemonnoticewebview;
	static Button lemonnoticeclose;
	static LinearLayout lemonnoticerela;
	static Dialog dialogNotice;
	static String lemonNoticeText;
	
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * initializes the class, and handleMessage runs there, on the thread that touches the views.
	 */
	static Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 显示数据
				String content = (String) msg.obj;
				// Renders the content string as a UTF-8 HTML page with no base URL.
				lemonnoticewebview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				TalsaRenLogUtil.i(TAG,"handler content:"+content);
				break;
			case 2: // 显示dialog
				// Message 1 is always sent before message 2 on the same queue, so the content is
				// loaded before the dialog appears. It is not shown when the calling screen finished
				// while the request ran, as that screen's window is going away.
				if (!(msg.obj instanceof Activity) || !((Activity) msg.obj).isFinishing())
					dialogNotice.show();
				break;

			default:
				break;
			}
			
		}		
	};

	// 初始化控件
	@SuppressLint("SetJavaScriptEnabled")
	private static void lemonInitNoticeView(final Context context) {
		// The first call, and the first from another screen, create the dialog with the caller's
		// context. Later calls re-set the content view and rebind the views and close listener on
		// that same dialog.
		if (dialogNotice == null || ((ContextWrapper) dialogNotice.getContext()).getBaseContext() != context)
			dialogNotice = new Dialog(
					context,
					context.getResources().getIdentifier("Translucent_NoTitle",
							"style", context.getPackageName()));
		// Applied again on each call, so Back and outside touches do not close the notice; only
		// the close button's listener dismisses it.
		dialogNotice.setCancelable(false);
		// Setting the content view again replaces the earlier view tree, which is why every view
		// field below is looked up anew.
		dialogNotice.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,
	           "com_talsaren_skin_notice"));
		lemonnoticetitle = (TextView) dialogNotice.findViewById(TalsaRenRhelper.getIdResIDByName(context, 
				"lemonnoticetitle"));
		lemonnoticewebview = (WebView) dialogNotice.findViewById(TalsaRenRhelper.getIdResIDByName(context, 
				"lemonnoticewebview")); 
		// JavaScript is turned on so that scripts inside the notice HTML run.
		lemonnoticewebview.getSettings().setJavaScriptEnabled(true);
		lemonnoticewebview.setBackgroundColor(Color.BLACK);
		lemonnoticewebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		lemonnoticewebview.setWebChromeClient(new WebChromeClient()); 
		
		lemonnoticeclose = (Button) dialogNotice.findViewById(TalsaRenRhelper.getIdResIDByName(context, 
				"lemonnoticeclose"));
		lemonnoticerela = (LinearLayout) dialogNotice.findViewById(TalsaRenRhelper.getIdResIDByName(context, 
				"lemonnoticerela"));
		
	    /**====================监听者===============================**/
		lemonnoticeclose.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context != null){
					dialogNotice.dismiss();
				}
				// The dialog closes either way; the activation check follows only when login auth
				// data is non-empty.
				if(!TalsaRen.LOGIN_AUTH_DATA.equals("")){
					TalsaRenCheckActivated.TalsaRenCheckActivated(TalsaRen.LOGIN_AUTH_DATA);
				}	
			}

		});
	}


	// 初始化数据
	private static void lemonSetNoticeViewWidthHeight(final Context context) {
		WindowManager mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.type = -1;
		windowManagerParams.gravity = Gravity.CENTER;
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;

		int screenWidth = 0, screenHeigth = 0;
		// Only landscape resizes the dialog window. A 1920x1080 display gives a centered 1536x864
		// window (80% of each side) at 0.8 opacity. The cast to Activity here and in the portrait
		// branch means the caller must be an Activity.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			TalsaRenLogUtil.i(TAG,"当前是横屏");
			WindowManager wm = ((Activity) context).getWindowManager();
			Display d = wm.getDefaultDisplay();

			Window dialogWindow = dialogNotice.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) (d.getHeight() * 0.8);
			lp.width = (int) (d.getWidth() * 0.8);
			lp.alpha = (float) 0.8;
			dialogWindow.setAttributes(lp);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TalsaRenLogUtil.i(TAG,"当前是竖屏");
			screenWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			screenHeigth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getHeight();
			TalsaRenLogUtil.i(TAG,"screenWidth："+screenWidth);
			TalsaRenLogUtil.i(TAG,"screenHeigth："+screenHeigth);
			TalsaRenLogUtil.i(TAG,"screenWidth："+screenWidth * 8 / 10);
			TalsaRenLogUtil.i(TAG,"screenlength："+screenWidth * 8 / 10 * 4/ 3);

		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void talsaRenNotice(final Context context){
		// Views must exist before sizing, because lemonSetNoticeViewWidthHeight reads
		// dialogNotice's window. They must also exist before the request, because the handler
		// loads into lemonnoticewebview.
		lemonInitNoticeView(context);
		lemonSetNoticeViewWidthHeight(context);

		// Device, client, product, platform and language values are taken from TalsaRen statics
		// and sent as GET parameters.
		Bundle parameters = new Bundle();
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("sdk_version", "Android2.0.0");
		parameters.putString("client_version", TalsaRen.ClientVersion);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("platform","android");
		parameters.putString("user_lang",TalsaRen.USER_LANG);

		TalsaRenLogUtil.i(TAG,"udid2:"+TalsaRen.LMGooggleID);
		TalsaRenLogUtil.i(TAG,"sdk_version:Android2.0.0");
		TalsaRenLogUtil.i(TAG,"client_version:"+TalsaRen.ClientVersion);
		TalsaRenLogUtil.i(TAG,"product_id:"+TalsaRen.GAME_ID);
		TalsaRenLogUtil.i(TAG,"platform:android");
		TalsaRenLogUtil.i(TAG,"user_lang:"+TalsaRen.USER_LANG);
		//发送请求
		TalsaRen.asyncRequestWithoutTicket(TalsaRenURLMessage.REQUEST_NOTICE_MSG,parameters,"GET",new TalsaRenRequestListener(){
			@Override
			public void onComplete(String response, Object state) {			
				final JSONObject json;
				json=Util.parseJson(response);
				
				// optString yields "" when the response has no content key, so an empty page is
				// loaded rather than the call failing.
				lemonNoticeText=json.optString("content");
				Message msg = new Message();
				msg.what = 1;//hanler判断对象 1为显示获取数据
				msg.obj = lemonNoticeText;
				handler.sendMessage(msg);
				// With an empty LOGIN_AUTH_USERID, the content is still loaded into the dialog,
				// but the dialog is never shown.
				if(!TalsaRen.LOGIN_AUTH_USERID.equals("")){
					Message msg2 = new Message();
					msg2.what = 2;//hanler判断对象 2显示dialog对话框
					msg2.obj = context;
					handler.sendMessage(msg2);
				}
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onJSONException(JSONException e, Object state) {
			}

			@Override
			public void onItemException(int StatusCode, Object state) {
			}
			@Override
			public void onFailure(ErrorMessage errorMessage, Object state) {
				TalsaRenLogUtil.i(TAG,"NOTICE返回信息："+errorMessage.getErrorCode());
				// When isShowNoticeErrorCode rejects the code, the method returns after logging,
				// so neither the dialog listener nor an alert sees the failure.
				if (!Util.isShowNoticeErrorCode(errorMessage.getErrorCode()))
					return;
				// The code is turned into a string for AddDate, so code 500 becomes "500".
				// AddDate's result is the alert text.
				String msg = Util.AddDate(
						errorMessage.getErrorCode() + "",
						errorMessage.getErrorMessage());
				if (TalsaRen.DialogListener != null)
				TalsaRen.DialogListener.onError(new TalsaRenError(
						errorMessage.getErrorMessage(), errorMessage
								.getErrorCode()));
				// The alert is skipped when AddDate returns null, but a set listener has already
				// been told.
				if (msg != null)
					Util.showAlert(context, "", msg);
			}
		});
	}
	 	
}
