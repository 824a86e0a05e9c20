/*
 * Static helpers that post, update and remove the app's notifications. showMessage broadcasts a
 * toast request carrying the string resource id when a process named com.astroplayerdarfm is
 * running; otherwise it posts an auto-cancel notification under one fixed id. Progress
 * notifications use a builder made by createProgressBuilder, which the caller keeps and passes
 * back to updateProgressNotification with its own id. For both kinds, tapping opens the DAR tab
 * screen or the podcast list, depending on AppConfig.isDarVersion.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.rss.PodcastListFragment;
import com.astroplayerdarfm.R;

public class NotificationHelper {
    /**
     * One fixed id, so each new message replaces the previous one rather than stacking.
     */
    private static final int NOTIFICATION_ID = NotificationHelper.class.getName().hashCode();

    private static boolean isDarfmAppInstalled(Context context) {
        // True when AppConfig.isProcessRunning finds a process with this package name.
        return AppConfig.isProcessRunning(context, "com.astroplayerdarfm");
    }

    public static void showMessage(Context context, int stringId) {
        if (isDarfmAppInstalled(context)) {
            Intent toastIntent = new Intent("ServicesHelper.TOAST_BROADCAST");
            // Only the resource id travels, in the "resId" extra; no notification is posted in
            // this branch.
            toastIntent.putExtra("resId", stringId);
            context.sendBroadcast(toastIntent);
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, buildNotification(context, stringId));
        }
    }

    private static Notification buildNotification(Context context, int stringId) {
        Notification notification = buildBaseNotification(context, stringId);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private static Notification buildBaseNotification(Context context, int stringId) {
        PendingIntent contentIntent;
        if (AppConfig.isDarVersion()) {
            Intent darfmList = new Intent(context, DarfmTabActivity.class);
            darfmList.putExtra("selectedTabIndex", 1);
            darfmList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent,
            // so the tab index extra is the current one.
            contentIntent = PendingIntent.getActivity(context, 0, darfmList, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Intent podcastListOpen = new Intent(context, MediaBrowserTabActivity.class);
            podcastListOpen.putExtra("parentTag", PodcastListFragment.class.getSimpleName());
            podcastListOpen.putExtra("FORCE_ACTIVITY_OPEN_FLAG", true);
            contentIntent = PendingIntent.getActivity(context, 0, podcastListOpen, 0);
        }

        String contentText = context.getString(stringId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        return builder
                .setContentTitle(DialogUtils.getNotificationTitle(context))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_action_download)
                .setContentIntent(contentIntent).build();
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing posted under it does nothing.
        notificationManager.cancel(id);
    }

    public static void updateProgressNotification(Context context, int id, NotificationCompat.Builder builder,
                                                  int progress, String filename) {
        NotificationManager notificationManager =
                 (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 14 and later show a progress bar, with a progress of 0 or less shown as an
        // indeterminate bar. Older versions only put the percent in the text, for example "37 % -
        // a.mp3".
        if (Build.VERSION.SDK_INT >= 14) {
            builder.setContentText(filename);
            if (progress > 0) {
                builder.setContentInfo(progress + " %");
                builder.setProgress(100, progress, false);
            } else {
                builder.setProgress(100, 0, true);
            }
        } else {
            if (progress > 0) {
                builder.setContentText(progress + " % - " + filename);
            } else {
                builder.setContentText(filename);
            }
        }
        // Posting under the same id replaces the earlier state rather than adding a second
        // notification.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Returned unbuilt so that updateProgressNotification can change its text and progress on each
     * call. Ongoing keeps the user from swiping it away, and setWhen(0) gives it one fixed time
     * across updates.
     */
    public static NotificationCompat.Builder createProgressBuilder(Context context) {
        PendingIntent contentIntent;
        if (AppConfig.isDarVersion()) {
            Intent downloadIntent = new Intent(context, DarfmTabActivity.class);
            downloadIntent.putExtra("selectedTabIndex", 1);
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, 0, downloadIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Intent podcastListOpen = new Intent(context, MediaBrowserTabActivity.class);
            podcastListOpen.putExtra("parentTag", PodcastListFragment.class.getSimpleName());
            podcastListOpen.putExtra("FORCE_ACTIVITY_OPEN_FLAG", true);
            contentIntent = PendingIntent.getActivity(context, 0, podcastListOpen, 0);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        return builder
            .setContentTitle(DialogUtils.getNotificationTitle(context))
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_action_download)
            .setContentIntent(contentIntent).setWhen(0L);
    }
}
