/*
 * Restarts the observer service whenever storage is mounted.
 */
package com.gardatro.tagger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class    OnMediaMountedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ASTROPLAYER", Intent.ACTION_MEDIA_MOUNTED +": "+ intent.getAction());

        if(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            // Stopping first makes the next start run onCreate again, which resets the started
            // flag so a fresh scan runs.
            context.stopService(FileSystemObserverService.createIntent(context));
            context.startService(FileSystemObserverService.createIntent(context));
        }
    }
}
