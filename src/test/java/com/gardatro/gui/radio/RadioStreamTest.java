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

    @Test
    public void theStationsStreamPlaysAndItsTitleReachesTheService() throws Exception {
        File radio = Files.createTempDirectory("radio").toFile();
        Files.copy(getClass().getResourceAsStream("/audio/tone.mp3"), new File(radio, "stream.mp3").toPath());
        Files.write(new File(radio, "title.txt").toPath(), "Loopback Band - Station Song\n".getBytes("UTF-8"));
        RadioStation server = new RadioStation(radio);
        try {
            // as MainActivity does, so pushed track info reaches the client
            PlayerServiceClient.registerCallback2();
            SelectRadioActivity activity = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
            RadioStationPickerView picker = (RadioStationPickerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            picker.getUrlInputComponent().setText(server.url());
            picker.getOkButton().performClick();
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return PlayerServiceClient.isPlaying(); }
            });
            assertTrue(PlayerService.player instanceof RadioMediaPlayer);
            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() { return "Station Song".equals(PlayerServiceClient.getTrackName().trim()); }
            });
        } finally {
            server.stop();
        }
    }
}
