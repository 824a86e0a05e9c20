/*
 * Drives the large player widget, which has cover art plus play/pause, next, previous, bookmark,
 * repeat and shuffle controls and does not read the per-widget options. Every widget of this kind
 * gets the same layout. buildViews creates it with click intents and the current play, shuffle and
 * repeat icons, and updatePlayerViews refreshes text and icons from PlayerService. updateCover
 * rebuilds the views and adds a scaled copy of the cover. Its six command intents come from their
 * own weakly held cache, separate from the base class's four-button one, and progress updates are
 * ignored.
 */
package com.gardatro.appwidget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.lang.ref.WeakReference;
import java.util.Random;

import unnamed.MediaUtils2;

public class WidgetProviderLarge extends WidgetProviderBase {

    private static WidgetProviderLarge instance;

    public static synchronized WidgetProviderLarge getInstance() {
        if (instance == null) {
            instance = new WidgetProviderLarge();
        }
        return instance;
    }

    /**
     * The component name of this widget provider.
     */
    private final static ComponentName componentName = new ComponentName("com.astroplayerdarfm",
            "com.astroplayerdarfm.appwidget.WidgetProviderLarge");

    /**
     * Separate from the private cache in WidgetProviderBase, so the large widget's six intents and
     * the compact widget's four are built and cached independently.
     */
    private static WeakReference<PendingIntent[]> commandIntentsRef = new WeakReference<PendingIntent[]>(null);

    @Override
    protected void updatePlayerViews(RemoteViews view, Context context, int appWidgetId, PlayerService playerService) {

        // Runs for every large widget with no options or storage checks; the album line gets the
        // track name and the second line gets the artist name from the service.
        String track = playerService.getTrackName2();
        String trackDesc = playerService.getArtistName();

        if (playerService.isPlaying2()) {
            view.setImageViewResource(R.id.large_widget_play, R.drawable.ic_action_pause);
        } else {
            view.setImageViewResource(R.id.large_widget_play, R.drawable.ic_action_play);
        }

        // The shuffle and repeat icons come from the static Options settings, not from the
        // service.
        setShuffleIcon(view);
        setRepeatIcon(view);

        view.setTextViewText(R.id.large_widget_album, track);
        view.setTextViewText(R.id.large_widget_artist_and_track, trackDesc);
    }

    /**
     * The widget id is not used: all large widgets share one layout, and the play icon is shown
     * when there is no service instance.
     */
    @Override
    public RemoteViews buildViews(Context context, @SuppressWarnings("UnusedParameters") int appWidgetId) {
        RemoteViews result = createLayout(context);

        if (PlayerService.getInstance() != null && PlayerService.getInstance().isPlaying2()) {
            result.setImageViewResource(R.id.large_widget_play, R.drawable.ic_action_pause);
        } else {
            result.setImageViewResource(R.id.large_widget_play, R.drawable.ic_action_play);
        }

        setShuffleIcon(result);
        setRepeatIcon(result);

        return result;

    }

    @Override
    public void updateCover(Bitmap cover, Context context, PlayerService playerService) {

        // Every large widget gets the cover, since this widget has no cover option; each is first
        // rebuilt through removeView and getViews, which also pushes the plain layout.
        if (cover != null) {
            int[] appWidgetIds = getWidgetIds(context);

            for (int id : appWidgetIds) {

                removeView(id);
                RemoteViews views = getViews(context, id);

                //update the track name and album all the time!
                updatePlayerViews(views, context, id, playerService);
                // Each widget gets its own mutable copy, which is passed to
                // MediaUtils2.scaleBitmap with 294 and 294.
                Bitmap cc = cover.copy(cover.getConfig(), true);
                views.setImageViewBitmap(R.id.large_widget_cover_id, MediaUtils2.scaleBitmap(cc, 294, 294));
                updateAppWidgets(context, new int[] {id}, views);
            }
        }
    }

    private RemoteViews createLayout(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.large_appwidget_provider);

        setClickIntents(context, views);

        return views;
    }

    @Override
    protected void setClickIntents(Context context, RemoteViews views) {
        // Only the cover opens the app here; the other six targets send player commands.
        views.setOnClickPendingIntent(R.id.large_widget_cover_id, getClickIntent(context));

        // The order pairs each view id with the action at the same index in
        // getLargeCommandIntents: play to togglepause, next to next, prev to previous, bookmark to
        // bookmark, the repeat toggle to tooglerepeat and the shuffle toggle to shuffle.
        int[] targetIds = {
                R.id.large_widget_play,
                R.id.large_widget_next,
                R.id.large_widget_prev,
                R.id.large_widget_bookmark,
                R.id.large_widget_toggle_repeat,
                R.id.large_widget_toggle_shuffle
        };

        PendingIntent[] buttonIntents = getLargeCommandIntents(context, targetIds);
        for (int i = 0; i < targetIds.length; i++) {
            PendingIntent buttonIntent = buttonIntents[i];
            if (buttonIntent != null) {
                views.setOnClickPendingIntent(targetIds[i], buttonIntents[i]);
            }
        }
    }

    /**
     * Same scheme as getCommandIntents in the base class, but with six actions. The first call
     * builds one explicit PlayerService intent per slot with a random request code, and later
     * calls return that array whatever targetIds they pass, until the weak reference is cleared.
     * targetIds may hold at most six entries.
     */
    protected static PendingIntent[] getLargeCommandIntents(Context context, int[] targetIds) {
        PendingIntent[] cachedCmdIntents = commandIntentsRef.get();
        if (cachedCmdIntents == null) {
            Random rand = new Random();
            ComponentName serviceName = new ComponentName(context, PlayerService.class);
            String[] componentActions = {
                    "com.gardatro.playerservicecommand.togglepause",
                    "com.gardatro.playerservicecommand.next",
                    "com.gardatro.playerservicecommand.previous",
                    "com.gardatro.playerservicecommand.bookmark",
                    "com.gardatro.playerservicecommand.tooglerepeat",
                    "com.gardatro.playerservicecommand.shuffle",
            };
            PendingIntent[] cmdIntents = new PendingIntent[targetIds.length];
            for (int i = 0; i < targetIds.length; i++) {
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

    @Override
    protected void updateWidgetProgress(RemoteViews view, Context context, int appWidgetId, int duration, int currentDuration) {
        // This widget doesn't support an animated progress bar
    }

    /**
     * setInt with the method name setImageResource makes the host call that method on the image
     * view, so the icon switches between shuffle_on and shuffle_off.
     */
    private static void setShuffleIcon(RemoteViews views) {
        if (Options.shuffle) {
            views.setInt(R.id.large_widget_toggle_shuffle, "setImageResource", R.drawable.shuffle_on);
        } else {
            views.setInt(R.id.large_widget_toggle_shuffle, "setImageResource", R.drawable.shuffle_off);
        }
    }

    private static void setRepeatIcon(RemoteViews views) {
        // A value of 0 shows repeat off, 1 repeat all and 2 repeat one; any other value leaves the
        // icon unchanged.
        switch (Options.repeatType) {
            case 0:
                views.setInt(R.id.large_widget_toggle_repeat, "setImageResource", R.drawable.repeat_off);
                break;
            case 1:
                views.setInt(R.id.large_widget_toggle_repeat, "setImageResource", R.drawable.repeat_all);
                break;
            case 2:
                views.setInt(R.id.large_widget_toggle_repeat, "setImageResource", R.drawable.repeat_one);
                break;
        }
    }


}
