/*
 * Tests that headset input reaches the player. A single press of the hook key pauses, two quick
 * presses move to the next track, and the audio-becoming-noisy broadcast pauses playback. Each
 * test opens the first of two copies of the same MP3 so that a next track exists. It then polls
 * the player's state through PlayerServiceRule.waitFor, because playback runs off the test thread.
 */
package com.gardatro.hotkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.gardatro.playback.PlayerServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.PlayerServiceClient;

@RunWith(RobolectricTestRunner.class)
public class HeadsetKeysTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    /**
     * Both copies share one folder; opening a_tone.mp3 leaves b_tone.mp3 as the track the double
     * press is expected to reach.
     */
    private File openTwoTracks() throws Exception {
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        rule.open(mp3);
        return mp3;
    }

    /** One press of the headset button, as the system sends it: an ordered MEDIA_BUTTON broadcast per edge. */
    private static void press() {
        // Both edges share one down time and give an event time 50 ms later. The rule is idled
        // after each broadcast, so the down edge is handled before the up edge is sent.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now + 50, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
            PlayerServiceRule.idle();
        }
    }

    /**
     * Advances the main looper by one second, so any work a press posted with a delay of up to
     * that long gets to run before the waits that follow.
     */
    private static void clickDelayPasses() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void aPressAndADoublePressReachTheirBoundActions() throws Exception {
        openTwoTracks();
        press();
        clickDelayPasses();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return PlayerServiceClient.isPaused(); }
        });

        // The second press follows the first with no looper time between them, and only then is
        // the delay passed. The expected result is the second track, not another pause toggle.
        press();
        press();
        clickDelayPasses();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return "b_tone.mp3".equals(PlayerServiceClient.getTrackName()); }
        });
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        openTwoTracks();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerServiceClient.isPlaying();
            }
        });
        // Waiting for playback first means the broadcast reaches a playing player. The final
        // isPaused check tells paused apart from stopped, since both leave isPlaying false.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PlayerServiceClient.isPlaying();
            }
        });
        assertTrue(PlayerServiceClient.isPaused());
    }
}
