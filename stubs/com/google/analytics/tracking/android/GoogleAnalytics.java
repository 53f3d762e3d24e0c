/*
 * Stand-in for Google Analytics v3 (not served): the members the app calls, sending nothing.
 */
package com.google.analytics.tracking.android;

public class GoogleAnalytics {
}
