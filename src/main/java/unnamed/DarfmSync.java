package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.RepeatingAlarmReceiver;

/**
 * Keeps the automatic update in step with the settings: arms the repeating alarm that fires
 * RepeatingAlarmReceiver every Options.podcastUpdateInterval ms while auto download is on, and
 * cancels it otherwise. (OptionsStore.saveSettings already announces the changed settings.)
 */
public class DarfmSync {

    /** After sign-in: arms the alarm. */
    public static void start(Context context) {
        scheduleUpdates(context);
    }

    /** After the settings were saved: re-arms or cancels the alarm. */
    public static void sync(Context context) {
        scheduleUpdates(context);
    }

    public static void onOptionsChanged(Context context) {
        sync(context);
    }

    private static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(context, RepeatingAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarm);
        boolean autoDownload = Options.podcastAutoDownload || (Options.darFmUse && Options.DARFMAutoDownload);
        if (autoDownload && Options.podcastUpdateInterval > 0) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + Options.podcastUpdateInterval,
                    Options.podcastUpdateInterval, alarm);
        }
    }
}
