/*
 * Drives the compact home-screen widget: it builds a RemoteViews from the per-widget options saved
 * by WidgetConfigure, and refreshes track text, the play/pause icon and progress from
 * PlayerService. buildViews picks the plain or transparent layout, wires click intents, and shows
 * or hides cover, previous, next and bookmark by the options. updatePlayerViews and
 * updateWidgetProgress then edit the cached views that the base class pushes. A widget without
 * saved options gets no views and no updates.
 */
package com.gardatro.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.ExceptionLogger;
import unnamed.FileUtils2;

public class WidgetProvider extends WidgetProviderBase {

    /**
     * Lazily created single instance; callers that go through getInstance share its inherited view
     * cache.
     */
    private static WidgetProvider instance;

    public static synchronized WidgetProvider getInstance() {
        if (instance == null) {
            instance = new WidgetProvider();
        }
        return instance;
    }

    @Override
    protected void updatePlayerViews(RemoteViews view, Context context, int appWidgetId, PlayerService playerService) {
        // Read once up front; in the normal case the song line shows the artist name and the
        // playlist line shows the track name.
        String track = playerService.getTrackName2();
        String trackDesc = playerService.getArtistName();

        boolean playing = playerService.isPlaying2();
        int duration = playerService.getDuration2();
        int currentDuration = playerService.getCurrentPosition2();

        boolean[] options = WidgetConfigure.loadOptions(appWidgetId);

        // Both null (no file or unreadable) and the cached noOptions marker mean the widget has no
        // saved options, so nothing is changed.
        if (options != null && options != WidgetConfigure.noOptions) { //using == here, don't judge me

            // A non-null text means storage is busy or missing or there is no track. It replaces
            // the song line and the second line is hidden, while the play icon and progress are
            // left as they were.
            String newText = getPlaylistStatusText(context, track);

            //update the playlist text only if needed
            if (newText != null) {
                view.setViewVisibility(R.id.play_list_name_id, View.GONE);
                view.setTextViewText(R.id.song_name_id, newText);
            } else {
                view.setViewVisibility(R.id.play_list_name_id, View.VISIBLE);

                //toggle play/pause icon
                if (playing) {
                    view.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_pause);
                } else {
                    view.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_play);
                }
                view.setTextViewText(R.id.song_name_id, trackDesc);
                view.setTextViewText(R.id.play_list_name_id, track);

                setProgress(duration, currentDuration, view);
            }
        } else {
            // Missing options are reported only while external storage is not mounted.
            if (!FileUtils2.isExternalStorageMounted()) {
                ExceptionLogger.logException(new Exception("initWidgetView was called with no options: " + appWidgetId + " sd card was unmounted"));
            }
        }
    }

    @Override
    public RemoteViews buildViews(Context context, int appWidgetId) {

        RemoteViews views = null;

        boolean[] options = WidgetConfigure.loadOptions(appWidgetId);

        if (options != null && options != WidgetConfigure.noOptions) { //using == here, don't judge me

            // The transparency flag sits at index 3 in the DAR layout of the array and at index 4
            // otherwise, and it chooses between the two layouts.
            views = AppConfig.isDarVersion()
                    ? createLayout(context, options[3])
                    : createLayout(context, options[4]);

            views.setViewVisibility(R.id.play_list_name_id, View.VISIBLE);

            //toggle play/pause icon
            if (PlayerService.getInstance() != null && PlayerService.getInstance().isPlaying2()) {
                // When no service instance exists, the play icon is shown.
                views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_pause);
            } else {
                views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_play);
            }

            // Each flag maps to VISIBLE or GONE; for example, options {true, false, true, ...}
            // shows the cover, hides button_up_id (previous) and shows button_down_id (next).
            views.setViewVisibility(R.id.w_cover_id, visibilityOf(options[0]));
            views.setViewVisibility(R.id.button_up_id, visibilityOf(options[1]));
            views.setViewVisibility(R.id.button_down_id, visibilityOf(options[2]));
            if (AppConfig.isDarVersion()) {
                // DAR has no bookmark button and puts the darlogo drawable in the cover slot.
                views.setViewVisibility(R.id.button_bookmark_id, View.GONE);
                views.setImageViewResource(R.id.w_cover_id, R.drawable.darlogo);
            } else {
                views.setViewVisibility(R.id.button_bookmark_id, visibilityOf(options[3]));
            }
        } else {
            if (!FileUtils2.isExternalStorageMounted()) {
                ExceptionLogger.logException(new Exception("initWidgetView was called with no options: " + appWidgetId + " sd card was unmounted"));
            }
        }
        // Null when the widget has no options.
        return views;
    }

    /**
     * Click intents are attached here, so every built layout opens the app and sends player
     * commands.
     */
    private RemoteViews createLayout(Context context, boolean transparent) {
        RemoteViews views;

        if (transparent) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_transparent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
        }

        setClickIntents(context, views);

        return views;
    }

    @Override
    protected void setClickIntents(Context context, RemoteViews views) {
        PendingIntent clickIntent = getClickIntent(context);

        // Both the widget root and the cover open the app through the same cached PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_id, clickIntent);
        views.setOnClickPendingIntent(R.id.w_cover_id, clickIntent);

        setButtonIntents(context, views);
    }

    @Override
    protected void updateWidgetProgress(RemoteViews view, Context context, int appWidgetId, int duration, int currentDuration) {
        setProgress(duration, currentDuration, view);
        // Pushes the whole cached views for this one widget.
        updateAppWidgets(context, new int[] {appWidgetId}, view);
    }

    private void setProgress(int duration, int currentDuration, RemoteViews view) {
        int progress = 0;
        if (duration != 0) {
            // Percent of the 0-100 bar, e.g. position 45000 of 90000 gives 50. A zero duration
            // leaves 0. 100 * currentDuration is computed as a long so that positions past
            // 21,474,836 stay within range.
            progress = (int) ((100L * currentDuration) / duration);
        }
        view.setProgressBar(R.id.w_progress_horizontal, 100, progress, false);
    }
}
