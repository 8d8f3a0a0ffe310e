package com.iap.googleinapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.iap.googleinapp.util.IabHelper;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.PurchaseSetupListener;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.unionconfig.TalsaRenUnionConfig;

import java.util.HashMap;

/**
 * Google Play purchase of one product, started by TalsaRen.googlePlayV3 with the extras productId,
 * pay_ext and serverId. The purchase itself runs in PurchaseSetupListener.
 */
public class LemonGameGooglePlayV3Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String productId = intent.getStringExtra("productId");
		String payExt = intent.getStringExtra("pay_ext");
		String serverId = intent.getStringExtra("serverId");

		TalsaRen.mSpinner_googleplay = new ProgressDialog(this);
		TalsaRen.mSpinner_googleplay.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TalsaRen.mSpinner_googleplay.setMessage("Loading...");
		// Every end of the flow dismisses the spinner; then go back to the game.
		TalsaRen.mSpinner_googleplay.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		TalsaRen.mSpinner_googleplay.show();

		// The key from the server's config, else the one stored with the union config.
		if (TalsaRenAdstrack.google_play_key == null
				&& !TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel)) {
			HashMap<String, Object> map = TalsaRenDBHelper.select_defaultunionConfig_allvalue(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.googleplay_channel);
			TalsaRenAdstrack.google_play_key = map.get("number1").toString();
		}
		TalsaRen.mHelper = new IabHelper(this, TalsaRenAdstrack.google_play_key);
		TalsaRen.mHelper.enableDebugLogging(true);
		TalsaRen.mHelper.startSetup(new PurchaseSetupListener(productId, this, payExt, serverId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (TalsaRen.mHelper == null || !TalsaRen.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
