package com.drarero.tiktool;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how to make a router reachable for the app: its API service and the firewall.
 */
public class HelpTiktoolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
