/*
 * Runs on each repeating alarm broadcast and starts the podcast update service when auto-download
 * allows it. A partial wake lock is held while it reloads settings and checks whether downloads
 * are allowed. It then starts UpdateService, or else records in the property store that the last
 * update did not succeed. The finally block releases the lock on every path.
 */
package com.gardatro.gui.rss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.rss.service.UpdateService;

import unnamed.FileUtils;
import unnamed.OptionsStore;
import unnamed.PropertyStore;

public class RepeatingAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ASTROPLAYER", "RepeatingAlarmReceiver received intent");
        
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the receiver works.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RepeatingAlarmReceiver.class.getName());
        try {
            wl.acquire();
            Log.d("ASTROPLAYER", "RepeatingAlarmReceiver acquired  PARTIAL_WAKE_LOCK");
            
            // Settings are reloaded so the static Options flags hold the stored values before they
            // are read.
            OptionsStore.loadSettings();
            // Either the podcast or the DAR.FM auto-download option is enough to go on.
            if(Options.podcastAutoDownload // check options
                || Options.DARFMAutoDownload) 
            {
                if(FileUtils.isDownloadAllowed(context)) {
                    context.startService(UpdateService.createIntent(context, false));
                    Log.d("ASTROPLAYER", "RepeatingAlarmReceiver started UpdateService");
                } else {
                    PropertyStore ps = new PropertyStore(context, PropertyStore.StoreKey.UPDATE_SERVICE);
                    // Records "false" under the same key the list fragment reads from the
                    // update-finished broadcast.
                    ps.setProperty(
                        "isLastUpdateOk", 
                        "false");
                    ps.save();
                    Log.d("ASTROPLAYER", "RepeatingAlarmReceiver not started UpdateService and marked LAST_UPDATE_OK to false");
                    
                }
            }
            else {
                Log.d("ASTROPLAYER", "RepeatingAlarmReceiver: podcastAutoDownload and darFMAutoDownload options are off. Exiting");
            }
        }
        finally {
            wl.release();
        }
    }    
}
