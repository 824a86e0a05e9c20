/*
 * Plays a radio station typed into the radio screen and checks that both its stream and its title
 * reach the player service. Each station is a RadioStation stub that serves a temporary folder
 * holding a copied MP3 and a title file. typeAndHear builds the station picker, enters the stub's
 * URL, presses OK, and then waits on two conditions in turn: a playing radio player, and the
 * expected track name. The second test first opens a local folder through the rule, then plays two
 * stations one after another, so a station must take over from file playback and then from another
 * station.
 */
package com.gardatro.gui.radio;

import static org.junit.Assert.assertTrue;

import com.gardatro.playback.PlayerService;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.RadioStation;
import unnamed.PlayerServiceClient;
import unnamed.RadioMediaPlayer;
import unnamed.RadioStationPickerView;

@RunWith(RobolectricTestRunner.class)
public class RadioStreamTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    private RadioStation station(String title) throws Exception {
        File radio = Files.createTempDirectory("radio").toFile();
        Files.copy(getClass().getResourceAsStream("/audio/tone.mp3"), new File(radio, "stream.mp3").toPath());
        // The title file holds "Loopback Band - <title>" on one line, but typeAndHear waits only
        // for the part after the artist and dash.
        Files.write(new File(radio, "title.txt").toPath(), ("Loopback Band - " + title + "\n").getBytes("UTF-8"));
        return new RadioStation(radio);
    }

    /** Types the station's address into the radio screen, presses OK and waits for its title. */
    private void typeAndHear(RadioStation server, final String title) throws Exception {
        SelectRadioActivity activity = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
        // The station picker is the first child of the activity's content view.
        RadioStationPickerView picker = (RadioStationPickerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        picker.getUrlInputComponent().setText(server.url());
        picker.getOkButton().performClick();
        // Waits until the service's player is a RadioMediaPlayer and is playing, which rules out a
        // player left over from earlier file playback.
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return PlayerService.player instanceof RadioMediaPlayer && PlayerServiceClient.isPlaying(); }
        });
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            // The track name is trimmed before comparison, so surrounding whitespace in the pushed
            // title does not matter.
            public Boolean call() { return title.equals(PlayerServiceClient.getTrackName().trim()); }
        });
    }

    @Test
    public void theStationsStreamPlaysAndItsTitleReachesTheService() throws Exception {
        RadioStation server = station("Station Song");
        try {
            // as MainActivity does, so pushed track info reaches the client
            PlayerServiceClient.registerCallback2();
            typeAndHear(server, "Station Song");
        } finally {
            // The stub server is stopped in finally, so it is shut down even when a wait or an
            // assertion fails.
            server.stop();
        }
    }

    @Test
    public void typedStationsPlayAfterAFolderHasPlayed() throws Exception {
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        rule.copy("/audio/tone.flac", "c_tone.flac");
        // A folder of two MP3s and a FLAC is opened first, so the stations below start while file
        // playback is already set up.
        rule.open(mp3);
        RadioStation first = station("First Song");
        RadioStation second = station("Second Song");
        try {
            PlayerServiceClient.registerCallback2();
            typeAndHear(first, "First Song");
            typeAndHear(second, "Second Song");
        } finally {
            first.stop();
            second.stop();
        }
    }
}
