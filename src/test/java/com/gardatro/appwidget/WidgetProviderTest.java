package com.gardatro.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.MainActivity;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import unnamed.PlayerServiceClient;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private ActivityController<MainActivity> player;

    @After
    public void close() {
        if (player != null) player.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
    }

    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void widgetShowsThePlayingTrackAndItsButtonReachesTheService() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/widget");
        dir.mkdirs();
        File file = new File(dir, "tone.mp3");
        Files.copy(getClass().getResourceAsStream("/audio/tone.mp3"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        player = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        assertTrue(await(() -> PlayerServiceClient.isPlaying()));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        final int id = widgets.createWidget(WidgetProvider.class, R.layout.appwidget_provider);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigure config = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
        config.findViewById(R.id.save_button).performClick();
        assertTrue(config.isFinishing());

        // The configured widget is filled by the service on its next event: here the pause that
        // its own play/pause button asks for (the pending intent set on that button).
        PendingIntent playPause = WidgetProviderBase.getCommandIntents(RuntimeEnvironment.getApplication(), new int[] {
                R.id.button_playpause_id, R.id.button_down_id, R.id.button_up_id, R.id.button_bookmark_id})[0];
        playPause.send();
        Intent command;
        do {
            command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (command != null && !"com.gardatro.playerservicecommand.togglepause".equals(command.getAction()));
        assertEquals("com.gardatro.playerservicecommand.togglepause", command.getAction());
        assertEquals(PlayerService.class.getName(), command.getComponent().getClassName());
        PlayerService.getInstance().onStartCommand(command, 0, 2);
        assertTrue(await(() -> PlayerServiceClient.isPaused()));
        assertTrue(await(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.play_list_name_id))
                .getText().toString().contains("tone")));
    }
}
