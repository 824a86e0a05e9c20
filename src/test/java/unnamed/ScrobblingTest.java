/*
 * Plays a short bundled tone through the player service rule and checks both scrobbling modes. The
 * external mode (turnOn(1)) is observed through MUSIC_STATUS broadcasts read with lastStatus. The
 * internal mode posts to a StubServer whose data folder holds one account, and the test reads the
 * file the server writes for that user. scrobblingOff runs before and after every test, and the
 * tests that redirect the server URL restore it in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.scrobbling.ScrobblingOptionsTest;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScrobblingTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    /**
     * As in a new process: scrobbling off (the service may have loaded it on from a test's saved
     * settings) and no scrobbler session left from another test's stand-in.
     */
    @Before
    @After
    public void scrobblingOff() throws Exception {
        Options.scrobblingActive = false;
        // The static "instance" field is private, so it is cleared through reflection, and
        // setAccessible has to come before set.
        java.lang.reflect.Field instance = InternalScrobbler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Scans every broadcast sent since the test began, in order, and keeps the last one with the
     * status action; it returns null when none has been sent.
     */
    private static Intent lastStatus() {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("net.jjc1138.android.scrobbler.action.MUSIC_STATUS".equals(intent.getAction())) last = intent;
        }
        return last;
    }

    /** The stand-in scrobbling service over data, with one account whose password is "secret". */
    private static stubs.StubServer scrobblingServer(File data, String user) throws Exception {
        // users.txt gets one line holding the user name, a space and Md5Util.md5 of the password,
        // ending in a newline.
        new File(data, "scrobbler").mkdirs();
        java.nio.file.Files.write(new File(data, "scrobbler/users.txt").toPath(),
                (user + " " + Md5Util.md5("secret") + "\n").getBytes("UTF-8"));
        return new stubs.StubServer(0, data);
    }

    @Test
    public void theExternalScrobblerBroadcastsPlayWithTheLengthInSecondsAndPause() throws Exception {
        File a = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.scanTags();
        ScrobblingOptionsTest.turnOn(1);
        rule.open(a);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return lastStatus() != null && lastStatus().getBooleanExtra("playing", false); }
        });
        // The status gives the track length in whole seconds under "secs", expected to be 6 for
        // the tone.
        assertEquals(6L, lastStatus().getLongExtra("secs", 0));

        PlayerServiceClient.pause();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            // The default of true means a status without the "playing" extra cannot satisfy the
            // wait for a paused state.
            public Boolean call() { return !lastStatus().getBooleanExtra("playing", true); }
        });
    }

    @Test
    public void theExternalScrobblerBroadcastsNotPlayingWhenTheTrackEnds() throws Exception {
        File a = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.scanTags();
        ScrobblingOptionsTest.turnOn(1);
        rule.open(a);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return lastStatus() != null && lastStatus().getBooleanExtra("playing", false); }
        });
        PlayerServiceClient.seekTo(5500);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !PlayerServiceClient.isPlaying(); }
        });
        // The one-second sleep leaves room for any late status broadcast, so the last one seen
        // must still say not playing.
        Thread.sleep(1000);
        assertFalse(lastStatus().getBooleanExtra("playing", true));
    }

    @Test
    public void theInternalScrobblerSubmitsAPlayedTrackAndSendsTheQueuedOneOnceOnline() throws Exception {
        File data = java.nio.file.Files.createTempDirectory("stubs").toFile();
        stubs.StubServer server = scrobblingServer(data, "tester");
        File submitted = new File(data, "scrobbler/tester.txt");
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be set back later to bring the device online
        // again.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            Options.scrobblingActive = true;
            Options.scrobblingType = "internal";
            Options.scrobblingUser = "tester";
            Options.scrobblingPasswordMD5 = Md5Util.md5("secret");
            Options.scrobbleOnlyOnWifi = false;
            Options.scrobblingServerUrl = server.baseUrl() + "/scrobbler";
            // checkScrobbling is called only after every scrobbling option above is set.
            PlayerServiceClient.checkScrobbling();
            File a = rule.copy("/audio/tone.mp3", "a_tone.mp3");
            rule.copy("/audio/tone.mp3", "b_tone.mp3");
            rule.scanTags();

            rule.open(a);
            Thread.sleep(1000);
            PlayerServiceClient.pause();
            // half of the shortest length the protocol counts (30 s) has to pass since the start
            Thread.sleep(16000);

            // A disconnected Wi-Fi network makes the device look offline, so the first track's
            // play must stay queued and no submission file may appear.
            shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                    true, android.net.NetworkInfo.State.DISCONNECTED));
            // Moving to the second track ends the first one's play; the wait for position 1 and
            // playing confirms the switch.
            PlayerServiceClient.playNext(false);
            PlayerServiceClient.play();
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return PlayerServiceClient.getPlaylistPosition() == 1 && PlayerServiceClient.isPlaying(); }
            });
            Thread.sleep(500);
            assertFalse(submitted.exists());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Back online, another track change sends the queued entry, and the written line must
            // start with the tone's tab-separated tag values.
            PlayerServiceClient.playPrevious(false);
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return submitted.exists(); }
            });
            String line = new String(java.nio.file.Files.readAllBytes(submitted.toPath()), "UTF-8");
            assertTrue(line, line.startsWith("Tester\tTone\tTests\t"));
        } finally {
            // Options is static, so the server URL is reset in finally; later tests would
            // otherwise post to the stopped server.
            Options.scrobblingServerUrl = "http://post.audioscrobbler.com";
            server.stop();
        }
    }

    @Test
    public void scrobblingTurnedOnInItsOptionsReachesTheRunningPlayer() throws Exception {
        File data = java.nio.file.Files.createTempDirectory("stubs").toFile();
        stubs.StubServer server = scrobblingServer(data, "listener");
        final File submitted = new File(data, "scrobbler/listener.txt");
        try {
            Options.scrobblingServerUrl = server.baseUrl() + "/scrobbler";
            Options.scrobbleOnlyOnWifi = false;
            File a = rule.copy("/audio/tone.mp3", "a_tone.mp3");
            rule.copy("/audio/tone.mp3", "b_tone.mp3");
            rule.scanTags();
            // turnOn(0) selects the internal scrobbler through its options screen and returns the
            // preferences into which the user name and password are typed.
            ScrobblingPreferences prefs = ScrobblingOptionsTest.turnOn(0);
            ScrobblingOptionsTest.type(prefs, prefs.usernamePref, "listener");
            // The wrong password must first make login fail, shown by a toast starting with the
            // login-failed text.
            ScrobblingOptionsTest.type(prefs, prefs.passwordPref, "wrong");
            rule.open(a);
            final String failed = RuntimeEnvironment.getApplication().getString(com.astroplayerdarfm.R.string.SCROBBLING_ERROR_LOGIN_FAILED);
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed); }
            });

            // The right password is typed while the player is running; two tracks are then each
            // left past the 16 s wait, and the test polls until the user's file holds two lines.
            ScrobblingOptionsTest.type(prefs, prefs.passwordPref, "secret");
            PlayerServiceClient.pause();
            // each track counts once half of the shortest length the protocol counts (30 s) has passed
            Thread.sleep(16000);
            PlayerServiceClient.playNext(false);
            PlayerServiceClient.play();
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return PlayerServiceClient.getPlaylistPosition() == 1 && PlayerServiceClient.isPlaying(); }
            });
            PlayerServiceClient.pause();
            Thread.sleep(16000);
            PlayerServiceClient.playPrevious(false);
            PlayerServiceClient.play();
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return submitted.exists() && java.nio.file.Files.readAllLines(submitted.toPath()).size() == 2;
                }
            });
        } finally {
            Options.scrobblingServerUrl = "http://post.audioscrobbler.com";
            server.stop();
        }
    }
}
