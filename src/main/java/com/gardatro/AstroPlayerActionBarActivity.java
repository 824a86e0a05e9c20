/*
 * Base action-bar activity that runs AppInitializer before the platform creates the activity and
 * passes each configuration change to LocaleUtils. On resume, it reopens the options screen once
 * after an intent extra signals a language change.
 */
package com.gardatro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.gardatro.gui.options.OptionsController;

import unnamed.AppInitializer;
import unnamed.LocaleUtils;

/**
 * This class takes care of optimizing language settings
 * 
 */
public class AstroPlayerActionBarActivity extends ActionBarActivity {
    
	protected AppInitializer themeHelper;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The initializer runs before super.onCreate, so whatever it applies is in place when the
		// activity is built.
		themeHelper = new AppInitializer(this);
		themeHelper.initialize();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
    	
    	if (extras != null && extras.containsKey("OPTIONS_LANGUAGE_CHANGED"))
		{
			// Removing the extra means the options screen reopens only on the first resume after
			// the change, not on every later one.
			getIntent().removeExtra("OPTIONS_LANGUAGE_CHANGED");
			if (OptionsController.languageChanged)
			{
				Intent i = new Intent(this, OptionsController.class);
				i.putExtra("language changed", true);
				startActivity(i);
			}
		}	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), newConfig);
	}
}
