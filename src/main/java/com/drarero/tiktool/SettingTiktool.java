package com.drarero.tiktool;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings DevicesActivity reads from the default shared preferences: "doping" and
 * "pingInterval".
 */
public class SettingTiktool extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
