/*
 * Stand-in for the in-app billing library (not served): it answers unpaid. Nothing is owned unless
 * a test calls ownForTest; then buying and restoring report that product as bought.
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
