/*
 * Preference-screen base that runs the LocaleUtils locale check before creation and again on every
 * configuration change.
 */
package com.gardatro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import unnamed.LocaleUtils;

/**
 * This class takes care of optimizing language settings
 * 
 *
 */
public class AstroPlayerPreferenceActivity extends PreferenceActivity {

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, so the screen is built after the locale check against
		// the current configuration.
		LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), getResources().getConfiguration());
		super.onCreate(savedInstanceState);
	}
}
