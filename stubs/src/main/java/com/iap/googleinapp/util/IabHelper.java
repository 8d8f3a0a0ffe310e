package com.iap.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Play in-app billing helper (the store's billing service isn't available here).
 * Setup succeeds; the user pays for nothing: a purchase flow answers "user did not pay", unless a
 * test has called payNextPurchase(), which makes the next flow pay. Like the store's screen, the
 * flow answers the purchasing activity's onActivityResult (RESULT_OK or RESULT_CANCELED), and the
 * activity hands the result to handleActivityResult, which calls the purchase listener. A paid
 * purchase is owned (listed by the inventory) until consumed. Callbacks arrive on the calling
 * thread's looper (the main one when it has none); none after dispose().
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static volatile boolean payNext;
	private static int orders;
	private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();

	private boolean disposed;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	private Purchase purchase;

	/** Test hook: the next purchase flow is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** The stand-in has nothing to log. */
	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(() -> listener.onIabSetupFinished(new IabResult(true, "Setup successful.")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashMap<String, Purchase>(owned));
		post(() -> listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."), inventory));
	}

	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		purchase = null;
		if (payNext) {
			payNext = false;
			synchronized (IabHelper.class) {
				orders++;
			}
			purchase = new Purchase(sku, UUID.randomUUID().toString(), "order-" + orders, act.getPackageName(),
					extraData, System.currentTimeMillis());
			owned.put(sku, purchase);
		}
		final int resultCode = purchase != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		post(() -> answerActivity(act, requestCode, resultCode));
	}

	/** The store's screen has closed: its result goes to the activity's (protected) onActivityResult. */
	private static void answerActivity(Activity act, int requestCode, int resultCode) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(act, requestCode, resultCode, new Intent());
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (disposed || purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		Purchase paid = purchase;
		purchaseListener = null;
		purchase = null;
		if (resultCode == Activity.RESULT_OK && paid != null) {
			listener.onIabPurchaseFinished(new IabResult(true, "Success"), paid);
		} else {
			listener.onIabPurchaseFinished(new IabResult(false, "user did not pay"), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed = owned.remove(purchase.getSku(), purchase);
		final IabResult result = consumed ? new IabResult(true, "Successful consume of sku " + purchase.getSku())
				: new IabResult(false, "Item not owned: " + purchase.getSku());
		post(() -> listener.onConsumeFinished(purchase, result));
	}

	/** Each call here finishes on its own, so there is no pending operation to end. */
	public void flagEndAsync() {
	}

	public void dispose() {
		disposed = true;
		purchaseListener = null;
		purchase = null;
	}

	private void post(final Runnable r) {
		Looper looper = Looper.myLooper();
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
			if (!disposed) {
				r.run();
			}
		});
	}
}
