package com.gardatro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import unnamed.LocaleHelper;

/**
 * This class takes care of optimizing language settings
 * 
 *
 */
public class AstroPlayerPreferenceActivity extends PreferenceActivity {

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		LocaleHelper.updateLocaleIfNeeded(getApplicationContext(), newConfig);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so any locale update happens before the preference screens
		// are built.
		LocaleHelper.updateLocaleIfNeeded(getApplicationContext(), getResources().getConfiguration());
		super.onCreate(savedInstanceState);
	}
}
