/*
 * Tab-host base activity whose only behaviour is to pass each configuration change to LocaleUtils
 * after the platform has handled it.
 */
package com.gardatro;

import android.app.TabActivity;
import android.content.res.Configuration;

import unnamed.LocaleUtils;

/**
 * This class takes care of optimizing language settings
 * 
 */
public class AstroPlayerTabActivity extends TabActivity {

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), newConfig);
    }
}
