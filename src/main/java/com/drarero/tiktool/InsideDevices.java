/*
 * Fragment activity that only runs the base onCreate and sets no layout.
 */
package com.drarero.tiktool;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class InsideDevices extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
