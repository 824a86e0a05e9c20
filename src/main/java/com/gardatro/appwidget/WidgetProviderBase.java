/*
 * Shares the plumbing of the home-screen widget providers: it finds a provider's widget ids,
 * builds and caches one RemoteViews per id through the subclass's buildViews, and pushes changes
 * to AppWidgetManager. The PlayerService-facing entry points updateAll, updateCover and
 * updateProgress fetch each widget's cached views, let the subclass edit them and push the result.
 * onUpdate only makes sure views exist, then broadcasts a widget_update command. The pending
 * intents that open the app or send player commands are built once and held through static weak
 * references, so provider instances share them until they are collected.
 */
package com.gardatro.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.gardatro.MainActivity;
import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.ExceptionLogger;
import unnamed.MediaUtils2;

/**
 * Base widget provider.
 *
 */
public abstract class WidgetProviderBase extends AppWidgetProvider {

    /**
     * Static, so the last context and manager seen in onUpdate are shared by every provider
     * subclass; getAppWidgetManager refreshes managerRef when it has been collected.
     */
    public static WeakReference<Context> contextRef = null;
    public static WeakReference<AppWidgetManager> managerRef = null;

    /**
     * Weak reference to the click intent. The click intent is always the same
     * for all widgets, so we only need to build it once for all the widgets.
     */
    private static WeakReference<PendingIntent> clickIntentRef = new WeakReference<PendingIntent>(null);

    /**
     * Weak reference to the command intents array for each button. The command
     * intents array are always the same for each widget, so we only need to
     * build it once for all widgets.
     */
    private static WeakReference<PendingIntent[]> commandIntentsRef = new WeakReference<PendingIntent[]>(null);

    /**
     * Cache of views to avoid re-creating them every time an update is needed.
     */
    private final Map<Integer, RemoteViews> viewsCache = new HashMap<Integer, RemoteViews>();

    public boolean hasWidgets(Context context) {
        int[] ids = getWidgetIds(context);

        return ids != null && ids.length > 0;
    }

    protected int[] getWidgetIds(Context context) {
        // Built from the runtime class name, so each subclass lists only its own widgets; the
        // package name is fixed rather than read from the context.
        ComponentName cm = new ComponentName("com.astroplayerdarfm", getClass().getName());
        return getAppWidgetManager(context).getAppWidgetIds(cm);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        contextRef = new WeakReference<Context>(context);
        managerRef = new WeakReference<AppWidgetManager>(appWidgetManager);

        updateWidgets(context, appWidgetIds);
    }

    /**
     * Builds and pushes views for ids with nothing cached, leaves cached ones as they are, then
     * asks the player side to refresh them through the broadcast.
     */
    void updateWidgets(Context context, int[] appWidgetIds) {

        for (int id : appWidgetIds) {
            getViews(context, id);
        }
        sendUpdateBroadcast(context, appWidgetIds);
    }

    /**
     * Set pending intents which are performing service commands on the player
     * via command intents. This will be the same for all widgets.
     */
    protected void setButtonIntents(Context context, RemoteViews views) {
        // Position matters: these ids pair with the actions in getCommandIntents by index, giving
        // play/pause to togglepause, button_down_id to next, button_up_id to previous and the
        // bookmark button to bookmark.
        int[] buttonIds = {
                R.id.button_playpause_id,
                R.id.button_down_id,
                R.id.button_up_id,
                R.id.button_bookmark_id
        };
        PendingIntent[] buttonIntents = getCommandIntents(context, buttonIds);
        for (int i = 0; i < buttonIds.length; i++) {
            PendingIntent buttonIntent = buttonIntents[i];
            // A null entry leaves that button without a click action.
            if (buttonIntent != null) {
                views.setOnClickPendingIntent(buttonIds[i], buttonIntents[i]);
            }
        }
    }

    protected static void sendUpdateBroadcast(Context context, int[] appWidgetIds) {
        Intent updateIntent = new Intent("com.gardatro.playerservicecommand");
        updateIntent.putExtra("command", "widget_update");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Only receivers registered at run time get this broadcast; no manifest-declared receiver
        // is started for it.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes each deleted widget's saved options file and cache entry before the default
        // handling.
        for (int id : appWidgetIds) {
            WidgetConfigure.deleteOptions(id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Returns pending intent to launch the app.
     */
    protected PendingIntent getClickIntent(Context context) {
        // One app-opening intent serves every widget of every provider, and it is rebuilt only
        // after the weak reference has been cleared.
        PendingIntent intent = clickIntentRef.get();
        if (intent == null) {
            if (AppConfig.isDarVersion()) {
                Intent clickIntent = new Intent(context, DarfmTabActivity.class);
                clickIntent.putExtra("selectedTabIndex", 0);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code
                // 0 before making this one, while the other branch passes no flags and so reuses a
                // matching one.
                intent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent clickIntent = new Intent(context, MainActivity.class);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent = PendingIntent.getActivity(context, 0, clickIntent, 0);
            }
            clickIntentRef = new WeakReference<PendingIntent>(intent);
        }
        return intent;
    }

    /**
     * Returns pending intents array to perform service commands.
     */
    protected synchronized static PendingIntent[] getCommandIntents(Context context, int[] targetIds) {
        // The array is built on the first call and then returned as is, whatever targetIds a later
        // call passes, so callers must keep the same length. targetIds may hold at most four
        // entries, because the action table has four.
        PendingIntent[] cachedCmdIntents = commandIntentsRef.get();
        if (cachedCmdIntents == null) {
            Random rand = new Random();
            ComponentName serviceName = new ComponentName(context, PlayerService.class);
            String[] componentActions = {
                    "com.gardatro.playerservicecommand.togglepause",
                    "com.gardatro.playerservicecommand.next",
                    "com.gardatro.playerservicecommand.previous",
                    "com.gardatro.playerservicecommand.bookmark",
            };
            PendingIntent[] cmdIntents = new PendingIntent[targetIds.length];
            // Only the length of targetIds is used; the id values themselves do not enter the
            // intents.
            for (int i = 0; i < targetIds.length; i++) {
                // Each intent is explicit to PlayerService and carries the action from the same
                // slot.
                Intent cmdIntent = new Intent(componentActions[i]);
                cmdIntent.setComponent(serviceName);
                // random request code for each command
                PendingIntent cmdPendingIntent = PendingIntent.getService(context, rand.nextInt(),
                		cmdIntent, 0);
                cmdIntents[i] = cmdPendingIntent;
            }
            commandIntentsRef = new WeakReference<PendingIntent[]>(cmdIntents);
            return cmdIntents;
        }
        return cachedCmdIntents;
    }

    /**
     * Pushes the RemoteViews to the AppWidgetManager for display.
     */
    void updateAppWidgets(Context context, int[] appWidgetIds, RemoteViews views) {
        try {
            // Runtime failures from the manager are logged and swallowed, so a failed push does
            // not stop a calling loop such as updateAll.
            getAppWidgetManager(context).updateAppWidget(appWidgetIds, views);
        } catch (RuntimeException rex) {
            ExceptionLogger.logException(rex);
        }
    }

    void updateAppWidget2(Context context, int appWidgetId, RemoteViews views) {
        try {
            // Same as updateAppWidgets but for one id; createViews uses it to push freshly built
            // views.
            getAppWidgetManager(context).updateAppWidget(appWidgetId, views);
        } catch (RuntimeException rex) {
            ExceptionLogger.logException(rex);
        }
    }

    /**
     * Returns the weakly held manager while it is still alive; otherwise it fetches the system
     * instance and replaces the reference.
     */
    protected AppWidgetManager getAppWidgetManager(Context context) {
        AppWidgetManager wm = null;
        if (managerRef != null)
            wm = managerRef.get();
        if (wm == null) {
            wm = AppWidgetManager.getInstance(context);
            managerRef = new WeakReference<AppWidgetManager>(wm);
        }
        return wm;
    }

    public static int visibilityOf(boolean value) {
        return value? View.VISIBLE : View.GONE;
    }

    /**
     * Gets the text status of the playlist displayed in the widget, or null
     * if the playlist is ok and no action needs to be taken.
     */
    public String getPlaylistStatusText(Context context, String playlistName) {

        String newText = null;
        String status = Environment.getExternalStorageState();

        // Checks run in order: shared or unmounted storage gives the busy text and removed storage
        // gives the missing text. Only when storage is in another state does a null playlist name
        // give the empty text; mounted storage with a name yields null.
        if (status != null && (status.equals(Environment.MEDIA_SHARED) || status
                .equals(Environment.MEDIA_UNMOUNTED))) {
            newText = context.getString(R.string.SDCARD_BUSY);
        } else if (status != null && status.equals(Environment.MEDIA_REMOVED)) {
            newText = context.getString(R.string.SDCARD_MISSING);
        } else if (playlistName == null) {
            newText = context.getString(R.string.PLAYLIST_IS_EMPTY);
        }
        return newText;
    }

    public void updateCover(Bitmap cover, Context context, PlayerService playerService) {

        if (cover != null) {
            int[] appWidgetIds = getWidgetIds(context);

            for (int appId : appWidgetIds) {

                // Only widgets whose cover option (index 0) is on are touched; the length check
                // also skips the empty noOptions marker.
                boolean[] options = WidgetConfigure.loadOptions(appId);

                //update the cover if needed
                if (options != null && options.length > 0 && options[0]) {

                    // Dropping the cached views makes getViews build a fresh set and push it
                    // before the bitmap is added.
                    viewsCache.remove(appId);
                    RemoteViews views = getViews(context, appId);

                    //update the track name and album
                    updatePlayerViews(views, context, appId, playerService);
                    // A mutable copy is made for each widget, so each scaled image comes from its
                    // own copy rather than the caller's cover.
                    Bitmap cc = cover.copy(cover.getConfig(), true);
                    // MediaUtils2.scaleBitmap is given 50 and 55 for this cover slot.
                    views.setImageViewBitmap(R.id.w_cover_id, MediaUtils2.scaleBitmap(cc, 50, 55));

                    updateAppWidgets(context, new int[] {appId}, views);
                }
            }
        }
    }

    /**
     * Refreshes every widget of this provider from the service's current state; widgets whose
     * views are null, as for a compact widget with no options, are skipped.
     */
    public void updateAll(PlayerService playerService) {
        Context context = playerService.getApplicationContext();
        int[] appWidgetIds = getWidgetIds(context);

        for (int id : appWidgetIds) {
            RemoteViews views = getViews(context, id);
            if (views != null) {
                updatePlayerViews(views, context, id, playerService);
                updateAppWidgets(context, new int[]{id}, views);
            }
        }
    }

    /**
     * Does nothing when there are no widgets; otherwise each widget with views gets the new
     * position through the subclass's updateWidgetProgress.
     */
    public void updateProgress(Context context, int duration, int currentDuration) {
        if (hasWidgets(context)) {
            for (int id : getWidgetIds(context)) {
                RemoteViews view = getViews(context, id);
                if (view != null) {
                    updateWidgetProgress(view, context, id, duration, currentDuration);
                }
            }
        }
    }

    /**
     * Dropping an entry makes the next getViews rebuild and push the views.
     */
    protected void removeView(int appWidgetId) {
        viewsCache.remove(appWidgetId);
    }

    @SuppressWarnings("WeakerAccess")
	protected RemoteViews getViews(Context context, int appWidgetId) {
        // A cache miss, including a stored null, builds the views through createViews.
        RemoteViews views = viewsCache.get(appWidgetId);
        return views == null ? createViews(context, appWidgetId) : views;
    }

    public RemoteViews createViews(Context context, int appWidgetId) {
        // buildViews may return null, as WidgetProvider does for a widget without options; the
        // stored null then counts as a miss, so the next getViews builds again.
        RemoteViews views = buildViews(context, appWidgetId);
        updateAppWidget2(context, appWidgetId, views);
        // Cached after the push; removed entries are rebuilt on the next
        // request.
        viewsCache.put(appWidgetId, views);
        return views;
    }

    /**
     * Subclasses build a complete layout with click intents for one widget; buildViews runs only
     * on a cache miss, while the other three methods edit the cached views.
     */
    public abstract RemoteViews buildViews(Context context, int appWidgetId);
    protected abstract void setClickIntents(Context context, RemoteViews views);
    protected abstract void updateWidgetProgress(RemoteViews view, Context context, int appWidgetId, int duration, int currentDuration);
    protected abstract void updatePlayerViews(RemoteViews view, Context context, int appWidgetId, PlayerService playerService);
}
