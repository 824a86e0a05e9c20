/*
 * Builds the RemoteViews for the vertical home-screen widget and refreshes them as playback
 * changes. buildViews reads the per-widget boolean options saved by WidgetConfigure and inflates
 * the layout, with click intents wired through the base class. It then sets the play/pause icon
 * and which elements are visible. updatePlayerViews later only swaps the play/pause icon and hides
 * the text rows, and both paths give up when the widget has no stored options.
 */
package com.gardatro.appwidget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.ExceptionLogger;
import unnamed.FileUtils2;

public class WidgetProviderVertical extends WidgetProviderBase {
	
	/**
	 * Lazily created single shared instance; getInstance is synchronized so concurrent first calls
	 * cannot create two.
	 */
	private static WidgetProviderVertical instance;
	
	public synchronized static WidgetProviderVertical getInstance() {
		if (instance == null) {
			instance = new WidgetProviderVertical();
		}
		return instance;
	}
	
	@Override
	public RemoteViews buildViews(Context context, int appWidgetId) {
		final RemoteViews views;
        final boolean[] options = WidgetConfigure.loadOptions(appWidgetId);
        // A missing options array or the WidgetConfigure.noOptions sentinel (compared by
        // reference) means there are no usable settings for this widget, so null is returned and
        // nothing is built; the case is only logged when external storage is unmounted.
        if (options == null || options == WidgetConfigure.noOptions) {
            if (FileUtils2.isExternalStorageMounted() == false) {
                ExceptionLogger.logException(new Exception("initWidgetView was called with no options: " + appWidgetId + " sd card was unmounted"));
            }
            return null;
        }
        views = createRemoteViews(context);

        views.setViewVisibility(R.id.play_list_name_id, View.VISIBLE);
		// The service may not exist yet, so a null instance is treated as not playing and shows
		// the play icon.
		if (PlayerService.getInstance() != null && PlayerService.getInstance().isPlaying2()) {
			views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_pause);
		} else {
			views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_play);
		}
        // Option slots map in order: 0 cover, 1 up button, 2 down button, 3 bookmark button.
        views.setViewVisibility(R.id.w_cover_id, visibilityOf(options[0]));
        views.setViewVisibility(R.id.button_up_id, visibilityOf(options[1]));
        views.setViewVisibility(R.id.button_down_id, visibilityOf(options[2]));

        // In the Dar build the bookmark button is hidden regardless of option 3, and the cover
        // shows the bundled logo.
        if (AppConfig.isDarVersion()) {
            views.setViewVisibility(R.id.button_bookmark_id, View.GONE);
            views.setImageViewResource(R.id.w_cover_id, R.drawable.darlogo);
        } else {
            views.setViewVisibility(R.id.button_bookmark_id, visibilityOf(options[3]));
        }

		return views;
	}
	
	private RemoteViews createRemoteViews(Context context) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_vertical);
        setClickIntents(context, views);
		return views;
	}

    @Override
    protected void setClickIntents(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.w_cover_id, getClickIntent(context));
        setButtonIntents(context, views);
    }

	/**
	 * Progress updates are ignored for this layout.
	 */
	@Override
	protected void updateWidgetProgress(RemoteViews views, Context context,
			int appWidgetId, int currentTime, int totalTime) {
	}

    @Override
    protected void updatePlayerViews(RemoteViews views, Context context, int appWidgetId,
            PlayerService service) {
        final boolean isPlaying = service.isPlaying2();
        final boolean[] options = WidgetConfigure.loadOptions(appWidgetId);
        if (options == null || options == WidgetConfigure.noOptions) {
            if (FileUtils2.isExternalStorageMounted() == false) {
                ExceptionLogger.logException(new Exception("initWidgetView was called with no options: " + appWidgetId + " sd card was unmounted"));
            }
            return;
        }

        if (isPlaying) {
            views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_pause);
        } else {
            views.setImageViewResource(R.id.button_playpause_id, R.drawable.ic_action_play);
        }
        
        // Unlike buildViews, which shows the playlist name, each player update hides both the song
        // and playlist rows.
        views.setViewVisibility(R.id.song_name_id, View.GONE);
        views.setViewVisibility(R.id.play_list_name_id, View.GONE);
    }
}
