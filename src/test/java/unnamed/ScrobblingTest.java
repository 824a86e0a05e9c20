package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScrobblingTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    @After
    public void scrobblingOff() {
        Options.scrobblingActive = false;
    }

    private static Intent lastStatus() {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("net.jjc1138.android.scrobbler.action.MUSIC_STATUS".equals(intent.getAction())) last = intent;
        }
        return last;
    }

    @Test
    public void theExternalScrobblerBroadcastsPlayAndPause() throws Exception {
        Options.scrobblingActive = true;
        Options.scrobblingType = "external";
        PlayerServiceClient.checkScrobbling();
        rule.open(rule.copy("/audio/tone.mp3", "a_tone.mp3"));
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return lastStatus() != null && lastStatus().getBooleanExtra("playing", false); }
        });

        PlayerServiceClient.pause();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !lastStatus().getBooleanExtra("playing", true); }
        });
    }

    @Test
    public void theInternalScrobblerSubmitsAPlayedTrackAndSendsTheQueuedOneOnceOnline() throws Exception {
        File data = java.nio.file.Files.createTempDirectory("stubs").toFile();
        new File(data, "scrobbler").mkdirs();
        java.nio.file.Files.write(new File(data, "scrobbler/users.txt").toPath(),
                ("tester " + Md5Util.md5("secret") + "\n").getBytes("UTF-8"));
        stubs.StubServer server = new stubs.StubServer(0, data);
        File submitted = new File(data, "scrobbler/tester.txt");
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            Options.scrobblingActive = true;
            Options.scrobblingType = "internal";
            Options.scrobblingUser = "tester";
            Options.scrobblingPasswordMD5 = Md5Util.md5("secret");
            Options.scrobbleOnlyOnWifi = false;
            Options.scrobblingServerUrl = server.baseUrl() + "/scrobbler";
            PlayerServiceClient.checkScrobbling();
            File a = rule.copy("/audio/tone.mp3", "a_tone.mp3");
            rule.copy("/audio/tone.mp3", "b_tone.mp3");
            // the library reads the tags before the tracks are played
            MediaScanHelper.scanFiles(RuntimeEnvironment.getApplication(), rule.folder);
            org.robolectric.Robolectric.buildService(com.gardatro.tagger.TagScannerService.class).create().get()
                    .onHandleIntent(new Intent());
            TrackRepository.getInstance().clearCache();

            rule.open(a);
            Thread.sleep(1000);
            PlayerServiceClient.pause();
            // half of the shortest length the protocol counts (30 s) has to pass since the start
            Thread.sleep(16000);

            shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                    true, android.net.NetworkInfo.State.DISCONNECTED));
            PlayerServiceClient.playNext(false);
            PlayerServiceClient.play();
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return PlayerServiceClient.getPlaylistPosition() == 1 && PlayerServiceClient.isPlaying(); }
            });
            Thread.sleep(500);
            assertFalse(submitted.exists());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            PlayerServiceClient.playPrevious(false);
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return submitted.exists(); }
            });
            String line = new String(java.nio.file.Files.readAllBytes(submitted.toPath()), "UTF-8");
            assertTrue(line, line.startsWith("Tester\tTone\tTests\t"));
        } finally {
            Options.scrobblingServerUrl = "http://post.audioscrobbler.com";
            server.stop();
        }
    }
}
