/*
 * Stand-in for the in-app billing library (not served): it answers unpaid. Nothing is owned unless
 * a test calls ownForTest; then buying and restoring report that product as bought.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	/** The store's answer when no purchase can be made. */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final IBillingHandler handler;
	private final Set<String> owned = new HashSet<String>();

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.handler = handler;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BillingProcessor.this.handler.onBillingInitialized();
			}
		});
	}

	/** For tests only: the store reports productId as bought from now on. */
	public void ownForTest(String productId) {
		owned.add(productId);
	}

	public boolean purchase(Activity activity, String productId) {
		if (owned.contains(productId)) {
			handler.onProductPurchased(productId, new TransactionDetails(productId));
		} else {
			handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
		}
		return true;
	}

	public boolean loadOwnedPurchasesFromGoogle() {
		handler.onPurchaseHistoryRestored();
		return true;
	}

	public boolean isPurchased(String productId) {
		return owned.contains(productId);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
	}
}
