/*
 * Runs the Google Play in-app billing flow for one product once the billing helper reports that
 * setup is done. It queries the inventory for that product, saves its currency and whole-unit
 * price in static fields of TalsaRen, and then takes one of two paths. If the product is already
 * owned and passes payload verification, it is consumed; if it is not owned, a new purchase flow
 * is launched and its result is consumed. After each consumption the purchase is recorded, and a
 * successful consumption is handed to TalsaRen's consume-finish handler. State is shared through
 * TalsaRen statics: mHelper, the spinner, the purchase listener and the price fields; a null
 * mHelper at any callback ends the flow.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iap.googleinapp.paymark.LemonGamePurchasePayMark;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.util.ArrayList;

public class PurchaseSetupListener implements IabHelper.OnIabSetupFinishedListener {
	private static final String TAG = "TalsaRen";

	/**
	 * The single SKU that is queried, bought and consumed.
	 */
	private final String productId;
	/**
	 * Passed unchanged to the recording calls and to the consume-finish handler.
	 */
	private final String payExt, serverId;
	/**
	 * Must be an Activity when the product is not owned, because the launch branch casts it to
	 * Activity.
	 */
	private final Context context;

	public PurchaseSetupListener(String _productId, Context _context, String _payExt, String _serverId) {
		productId = _productId;
		context = _context;
		payExt = _payExt;
		serverId = _serverId;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "Setup finished." + productId);
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Log.d(TAG, "Problem setting up in-app billing:" + result);
			// On setup failure only the spinner is dismissed; PURCHASE_LISTENER is not called on
			// this path.
			TalsaRen.mSpinner_googleplay.dismiss();
			return;
		}
		// Have we been disposed of in the meantime? If so, quit.
		if (TalsaRen.mHelper == null) return;
		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Log.d(TAG, "Setup successful. Begin Querying inventory." + productId);
		// Naming productId here makes the query return its SkuDetails as well as owned purchases;
		// the true argument asks for details.
		final ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(productId);

		TalsaRen.mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d(TAG, "Query inventory finished." + productId);
				Log.d(TAG, "Query inventory finished." + inventory);
				// Have we been disposed of in the meantime? If so, quit.
				if (TalsaRen.mHelper == null) return;
				// Is it a failure?
				if (result.isFailure()) {
					Log.d(TAG, "Query inventory finished." + productId + ",data" + result);
					// Code 1 with the result text reports failure to the listener; the
					// purchase-failure path uses the same code.
					TalsaRen.PURCHASE_LISTENER.onComplete(1, result + "");
					TalsaRen.mSpinner_googleplay.dismiss();
					return;
				}
				Log.d(TAG, "Query inventory was successful--." + productId);
				/*
				 *check for items we own. Notice that for each purchase, we check
				 *the developer payload to see if it's correct! See
				 *verifyDeveloperPayload().
				 **/
				Purchase myPurchase = null;
				// myPurchase stays null when the product is not owned, and that null later selects
				// the launch branch.
				if (inventory.hasPurchase(productId)) {
					myPurchase = inventory.getPurchase(productId);
					Log.d(TAG, " myPurchase:" + myPurchase);

					if (myPurchase != null) {
						Log.d(TAG, "Query inventory was successful myPurchase=====");
						Log.d(TAG, " myPurchase.itemType():" + myPurchase.getItemType());
						Log.d(TAG, " myPurchase.getOrderId():" + myPurchase.getOrderId());
						Log.d(TAG, " myPurchase.getOriginalJson():" + myPurchase.getOriginalJson());
						Log.d(TAG, " myPurchase.getPurchaseState():" + myPurchase.getPurchaseState());
						Log.d(TAG, " myPurchase.getPurchaseTime():" + myPurchase.getPurchaseTime());
						Log.d(TAG, " myPurchase.getSku():" + myPurchase.getSku());
						Log.d(TAG, " myPurchase.getToken():" + myPurchase.getToken());
						Log.d(TAG, " myPurchase.getSignature():" + myPurchase.getSignature());
						Log.d(TAG, " myPurchase.getPackageName():" + myPurchase.getPackageName());
						Log.d(TAG, " myPurchase.getDeveloperPayload():" + myPurchase.getDeveloperPayload());
					}
				}
				SkuDetails skuDetails = null;
				if (inventory.hasDetails(productId)) {
					skuDetails = inventory.getSkuDetails(productId);
					Log.d(TAG, "skuDetails my:" + skuDetails);
					if (skuDetails != null) {
						Log.d(TAG, "Query inventory was successful skuDetails=====");
						Log.d(TAG, "skuDetails.getDescription():" + skuDetails.getDescription());
						Log.d(TAG, "skuDetails.getPrice():" + skuDetails.getPrice());
						Log.d(TAG, "skuDetails.getSku():" + skuDetails.getSku());

						Log.d(TAG, "skuDetails.getTitle():" + skuDetails.getTitle());
						Log.d(TAG, "skuDetails.getType():" + skuDetails.getType());
						TalsaRenLogUtil.i(TAG, "skuDetails.getPriceCurrencyCode():" + skuDetails.getPriceCurrencyCode());
						TalsaRenLogUtil.i(TAG, "skuDetails.getPriceAmountMicros():" + skuDetails.getPriceAmountMicros());
						// These are static fields, so if no details come back they keep whatever
						// an earlier query stored.
						TalsaRen.pay_currency = skuDetails.getPriceCurrencyCode();// what currency the sell use
						TalsaRen.amount = skuDetails.getPriceAmountMicros();
						// micros to whole currency units
						long _amount = TalsaRen.amount / 1000000;
						// Integer division drops the fraction, so 4,990,000 micros becomes "4".
						TalsaRen.pay_amount = String.valueOf(_amount);
					}
				}
				// If the product is owned but fails verification, neither this branch nor the
				// launch branch runs, and the spinner stays shown.
				if (myPurchase != null && TalsaRen.verifyDeveloperPayload(myPurchase)) {
					/*
					 *The user already owns the item.
					 *Consume the item.
					 **/
					if (TalsaRen.mHelper != null) TalsaRen.mHelper.flagEndAsync();
					// flagEndAsync clears the helper's in-progress flag from the finished query,
					// so this async call is not refused as overlapping; getPurchase returns the
					// same purchase held in myPurchase.
					TalsaRen.mHelper.consumeAsync(inventory.getPurchase(productId), new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
							// Recording happens before the mHelper check and whether or not
							// consumption succeeded.
							LemonGamePurchasePayMark.talsarenPurchasePayMark(payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, serverId, purchase);
							TalsaRen.instaceManage.TalsaRenPurchaseLogManage(context, payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, serverId, purchase.getSku(), purchase.getPackageName(), purchase.getOrderId(),
									purchase.getToken());
							// if we were disposed of in the meantime, quit.
							if (TalsaRen.mHelper == null) return;
							if (result.isSuccess()) {
								// Only a successful consumption reaches the consume-finish
								// handler; a failed one is just logged.
								TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish(context, serverId, purchase, payExt);
							} else {
								Log.d(TAG, "Consumption error.");
							}
							Log.d(TAG, "End consumption flow.");
						}
					});
				}
				if (myPurchase == null) {
					if (TalsaRen.mHelper != null) TalsaRen.mHelper.flagEndAsync();
					// Request code 10001 tags the activity result that the helper matches to this
					// purchase flow.
					TalsaRen.mHelper.launchPurchaseFlow((Activity) context, productId, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
							Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
							// if we were disposed of in the meantime, quit.
							if (TalsaRen.mHelper == null) return;
							// On failure the listener gets code 1, the user sees a notice, and the
							// spinner is dismissed.
							if (result.isFailure()) {
								TalsaRen.PURCHASE_LISTENER.onComplete(1, result + "");
								TalsaRenMyToast.showMessage(context, TalsaRen.NOTICE_LANAGE_6);
								TalsaRen.mSpinner_googleplay.dismiss();
								return;
							}
							// An unverified purchase returns without notifying the listener or
							// dismissing the spinner.
							if (!TalsaRen.verifyDeveloperPayload(purchase)) {
								Log.d(TAG, "!verifyDeveloperPayload(purchase)");
								return;
							}
							Log.d(TAG, "Purchase successful.");
							Log.d(TAG, "sku:" + purchase.getSku());
							Log.d(TAG, "token:" + purchase.getToken());
							Log.d(TAG, "json:" + purchase.getOriginalJson());
							Log.d(TAG, "orderid:" + purchase.getOrderId());
							Log.d(TAG, "Purchase successful finish.");
							// Consumption starts only when the returned SKU equals the requested
							// productId.
							if (purchase.getSku().equals(productId)) {
								Log.d(TAG, "Purchase. Starting consumption.");
								TalsaRen.mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
									@Override
									public void onConsumeFinished(Purchase purchase, IabResult result) {
										Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
										Log.d(TAG, "sku:" + purchase.getSku());
										Log.d(TAG, "token:" + purchase.getToken());
										Log.d(TAG, "json:" + purchase.getOriginalJson());
										Log.d(TAG, "orderid:" + purchase.getOrderId());
										Log.d(TAG, "consumAsync successful finish.");
										// Same recording and finish steps as the owned-item path,
										// applied to the newly bought purchase.
										LemonGamePurchasePayMark.talsarenPurchasePayMark(payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, serverId, purchase);
										TalsaRen.instaceManage.TalsaRenPurchaseLogManage(context, payExt, TalsaRen.pay_amount, TalsaRen.pay_currency, serverId, purchase.getSku(), purchase.getPackageName(),
												purchase.getOrderId(), purchase.getToken());
										// if we were disposed of in the meantime, quit.
										if (TalsaRen.mHelper == null) return;
										if (result.isSuccess()) {
											TalsaRen.TalsaRenGooglePlayV3_ConsumeFinish(context, serverId, purchase, payExt);
										} else {
											Log.d(TAG, "Consumption error.");
										}
										Log.d(TAG, "End consumption flow.");
									}
								});
							}
						}
					}, "");// developerPayload
				}
			}
		});
	}
}
