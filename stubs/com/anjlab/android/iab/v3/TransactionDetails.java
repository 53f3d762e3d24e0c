/*
 * Stand-in for the in-app billing library (not served): it answers unpaid. Nothing is owned unless
 * a test calls ownForTest; then buying and restoring report that product as bought.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

	public final String productId;
	public final PurchaseInfo purchaseInfo;

	public TransactionDetails(String productId) {
		this.productId = productId;
		this.purchaseInfo = new PurchaseInfo();
	}
}
