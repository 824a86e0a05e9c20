package com.gardatro;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import unnamed.LocaleUtils;

/**
 * This class takes care of optimizing language settings
 * 
 */
public class AstroPlayerActivity extends Activity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so any locale update happens before the views are built.
		LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), getResources().getConfiguration());
		super.onCreate(savedInstanceState);
	}
}
