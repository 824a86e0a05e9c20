/*
 * Entry activity with no screen of its own. It redirects to MainActivity when launched with
 * playback data, otherwise to the media browser, and then finishes.
 */
package com.gardatro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;

/**
 * Forwards a playback intent to the main user interface component; otherwise
 * opens the media browser.
 */
public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);              

        Intent caller = getIntent();
        if (isPlaybackIntent(caller)) {
            // Reusing the caller intent keeps its data and extras, such as a playlist name, for
            // MainActivity.
            caller.setClass(this, MainActivity.class);
        } else {
            caller = new Intent(this,MediaBrowserTabActivity.class);
        }

        startActivity(caller);
        // Finishing removes this activity from the back stack.
        finish();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(null);
    }

    public static boolean isPlaybackIntent(Intent caller) {
        // An intent counts as playback if it carries a data URI or a PlayList_Name extra; a null
        // intent does not.
        return caller!=null && (caller.getData()!=null || caller.hasExtra("PlayList_Name")); 
    }

    
}
