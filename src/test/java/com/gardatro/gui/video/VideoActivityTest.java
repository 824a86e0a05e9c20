/*
 * Robolectric tests for the video screen and its settings. The first test opens a video file
 * through UriPlaylistTask and waits until an activity for VideoActivity is started with the file's
 * path. It then builds that activity from the same intent, drives its surface callbacks, and
 * checks that the shared PlayerService player is playing and that the subtitle file beside the
 * video shows its cue. The second test saves background video playback as on, unticks it through
 * the settings screen, and checks that the stored flag stays off after pause and after the service
 * moves to the next track. PlayerServiceRule supplies the folder and the idle and wait helpers.
 */
package com.gardatro.gui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatro.components.options.Options;
import com.gardatro.gui.video.options.OptionsController;
import com.gardatro.playback.PlayerService;
import com.gardatro.playback.PlayerServiceRule;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.UriPlaylistTask;
import unnamed.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    @Test
    public void aVideoTrackIsHandedToTheVideoScreenWhichPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(rule.folder, "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        // The cue runs from 1 s to 4 s, and the subtitle file takes the video's base name plus a
        // language part, clip.en.srt beside clip.mp4.
        Files.write(new File(rule.folder, "clip.en.srt").toPath(),
                "1\n00:00:01,000 --> 00:00:04,000\nHello from the subtitles\n\n".getBytes("UTF-8"));
        // Robolectric's media player stands in for the decoder
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The same 5000 ms media info, with no preparation delay, is registered again for the Uri
        // form of the path, so the shadow finds it whether the player sets its source by path
        // string or by context and Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The broadcast is sticky, so a receiver for ACTION_BATTERY_CHANGED that is registered
        // later still gets this intent, level 80 on a scale of 100, when it registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PlayerServiceClient.registerCallback2();

        new UriPlaylistTask(app, Uri.fromFile(video)).execute();
        Intent started = null;
        // Polls up to 500 times, idling the rule and sleeping 20 ms each round, which is about ten
        // seconds plus idle time. If no activity is started, started stays null and the next line
        // fails the test with a NullPointerException.
        for (int i = 0; i < 500 && started == null; i++) {
            PlayerServiceRule.idle();
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getData().getPath());

        // setup() takes the activity through create, start and resume with the intent the task
        // started, so the screen reads the same data Uri.
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        VideoView view = (VideoView) layout.getChildAt(0);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake surface holder only collects callbacks and never reports a surface itself. The
        // test therefore calls each registered callback with a created surface and a 320 by 240
        // size.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 240);
        }
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerService.getPlayer().isPlaying();
            }
        });
        assertFalse(screen.isFinishing());

        // the subtitle file beside the video is shown at its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms of main-looper time lands inside the 1 s to 4 s cue. The text view is the first
        // child of the layout's second child; the VideoView sits at index 0.
        TextView status = (TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        assertEquals("Hello from the subtitles", status.getText().toString().trim());
    }

    @Test
    public void turningOffBackgroundPlaybackIsKeptInTheVideoSettings() {
        OptionsStore.ensureLoaded();
        // Saving true first gives the checkbox a known checked start, which is what makes the
        // false checks below tell anything.
        Options.backgroundVideoPlayback = true;
        OptionsStore.saveSettings(RuntimeEnvironment.getApplication());
        PlayerServiceClient.registerCallback2();
        ActivityController<OptionsController> controller = Robolectric.buildActivity(OptionsController.class).setup();
        OptionsController settings = controller.get();
        // The checkbox is found by position: it is the first preference of the first category on
        // the screen.
        CheckBoxPreference background = (CheckBoxPreference)
                ((PreferenceCategory) settings.getPreferenceScreen().getPreference(0)).getPreference(0);
        assertTrue(background.isChecked());

        // what a tap on the checkbox does
        assertTrue(background.getOnPreferenceChangeListener().onPreferenceChange(background, false));
        // Calling the listener directly leaves the checkbox unchanged, so the test sets the
        // checked state as a tap would. The value reaches Options when the screen pauses.
        background.setChecked(false);
        controller.pause();
        assertFalse(Options.backgroundVideoPlayback);

        // the next video screen loads the settings again
        PlayerService.getInstance().notifyNextTrack();
        // The flag must still be false after the service moves to the next track, so whatever is
        // reloaded there holds the value written on pause, not the true saved at the start.
        assertFalse(Options.backgroundVideoPlayback);
    }
}
