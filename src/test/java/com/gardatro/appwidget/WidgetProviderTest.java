/*
 * Creates the home-screen widget under Robolectric with ShadowAppWidgetManager and confirms it
 * through WidgetConfigure's save button. The first test plays a copied tone in MainActivity. It
 * sends the widget's play/pause pending intent, delivers the recorded command to PlayerService,
 * and waits for the widget to show the track. The second test calls updateProgress directly and
 * reads the progress bar. The player field holds the MainActivity so that close can tear it down,
 * and TestPlayer.disconnect resets the app's per-process state after every test.
 */
package com.gardatro.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.MainActivity;
import com.gardatro.TestPlayer;
import com.gardatro.playback.PlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * JUnit makes a new instance for each test, so this stays null in the test that builds no
     * MainActivity.
     */
    private ActivityController<MainActivity> player;

    @After
    public void close() throws Exception {
        // The activity is taken down before disconnect, so it is gone before its service
        // connection and the player are dropped.
        if (player != null) player.pause().stop().destroy();
        TestPlayer.disconnect();
    }

    @Test
    public void widgetShowsThePlayingTrackAndItsButtonReachesTheService() throws Exception {
        // Must be set before MainActivity is built, or binding would not reach the real
        // PlayerService.
        TestPlayer.bindRealServices();
        // TestPlayer.tone writes under the external storage directory, which needs the mounted
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = TestPlayer.tone("widget");
        player = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        // The player works on its own threads, so the test polls until playback runs and the
        // current track's path is the copied file.
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPlaying()
                && file.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack()))));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        final int id = widgets.createWidget(WidgetProvider.class, R.layout.appwidget_provider);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigure config = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
        // Saving the configuration makes the widget id known to the provider; the configure screen
        // finishing shows the save went through.
        config.findViewById(R.id.save_button).performClick();
        assertTrue(config.isFinishing());

        // The configured widget is filled by the service on its next event: here the pause that
        // its own play/pause button asks for (the pending intent set on that button).
        PendingIntent playPause = WidgetProviderBase.getCommandIntents(RuntimeEnvironment.getApplication(), new int[] {
                R.id.button_playpause_id, R.id.button_down_id, R.id.button_up_id, R.id.button_bookmark_id})[0];
        // Sending records a started-service intent in Robolectric instead of running the service.
        playPause.send();
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // Intents started earlier, for example by MainActivity, are still queued ahead of the
        // toggle command, so they are drained until togglepause is next. If none is found, command
        // ends null and the next line fails.
        while (command != null && !"com.gardatro.playerservicecommand.togglepause".equals(command.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            command = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        }
        assertEquals("com.gardatro.playerservicecommand.togglepause", command.getAction());
        // The button must target PlayerService explicitly, since deliverCommands only hands on
        // intents for that class.
        assertEquals(PlayerService.class.getName(), command.getComponent().getClassName());
        // Without this the recorded command never reaches onStartCommand and the player would not
        // pause.
        TestPlayer.deliverCommands();
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPaused()));
        // The widget's name text is refreshed only on a service event, so it is polled after the
        // pause.
        assertTrue(TestPlayer.await(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.play_list_name_id))
                .getText().toString().contains("tone")));
    }

    @Test
    public void halfOfAnEightHourTrackFillsHalfTheBar() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        final int id = widgets.createWidget(WidgetProvider.class, R.layout.appwidget_provider);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get().findViewById(R.id.save_button).performClick();

        // The widget is expected to show 30000000 of 60000000 as 50. The product 30000000 × 100 is
        // 3,000,000,000, beyond int range, so the expected 50 holds only if the ratio is computed
        // without that overflow.
        WidgetProvider.getInstance().updateProgress(RuntimeEnvironment.getApplication(), 60000000, 30000000);
        assertEquals(50, ((ProgressBar) widgets.getViewFor(id).findViewById(R.id.w_progress_horizontal)).getProgress());
    }
}
