/*
 * Shows a welcome banner with the account name across the top of the screen. One shared instance
 * builds a new dialog on each show, picking its style and layout by orientation. It binds the
 * account text and logo, then sizes the window to the full display width and 13% of its height at
 * 0.8 opacity.
 */
package com.quavoto.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;

public class TalsaRenWelcomeDialog {

	/**
	 * Set by show and read by every other method, so screenOrientation, initDialog and whichLogo
	 * need show to have run first.
	 */
	private Context context;
	private Dialog dialog;
	public TextView  accountText;
	private String maccount;
	private ImageView imv;
	
	public static TalsaRenWelcomeDialog wel=new TalsaRenWelcomeDialog();

	public static TalsaRenWelcomeDialog getInstance(){
		return wel;
	}
	

	public void screenOrientation(){
		
		// If the orientation is neither landscape nor portrait, no branch runs and dialog keeps
		// its earlier value, which is null before the first show.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("welcome", "landscape");
			dialog = new Dialog(
					context,
					context.getResources().getIdentifier("WelcomeDialog_land",
							"style", context.getPackageName()));
			dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,
			           "com_talsaren_welcome_land"));
			
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("welcome", "portrait");
			dialog = new Dialog(
					context,
					context.getResources().getIdentifier("WelcomeDialog_port",
							"style", context.getPackageName()));
			dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,
			           "com_talsaren_welcome_port"));
		}
	}

	/**
	 * show must run before cancel, because dialog is only assigned here. Each call closes a banner
	 * still showing and builds a new dialog for the current orientation.
	 */
	public void show(Context mcontext, String account) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		context = mcontext;
		maccount = account;
		initDialog();
		dialog.show();
	}
	

	public void cancel() {
		dialog.cancel();
	}

	public void initDialog() {

		// The dialog is replaced here, so the view lookups below must follow this call.
		screenOrientation();//横竖屏选择	
		
		accountText = (TextView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "tv_account"));
		imv = (ImageView) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "imv"));
		accountText.setText(maccount);
		whichLogo();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.alpha = (float) 0.8;
		// On a display 1920 pixels high, the banner is (int)(1920 * 0.13) = 249 pixels tall; its
		// width is the full display width.
		lp.height = (int) (((Activity)context).getWindowManager()
				.getDefaultDisplay().getHeight() * 0.13);
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();

		window.setAttributes(lp);
		dialog.onWindowAttributesChanged(lp);
		
		dialog.setCanceledOnTouchOutside(false);
	}
	
	public void whichLogo() {
		switch (TalsaRen.GAME_LANG) {
		case "zh-tw2":
			imv.setImageResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_welcome_longtulogo"));
			break;
		
		default:
			imv.setImageResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_welcome_longtulogo"));
			break;
		}
	}


}
