package com.gardatro.gui.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.gardatro.MainActivity;
import com.gardatro.playback.PlayerService;
import com.gardatro.playback.PlayerServiceRule;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlayerServiceClient;
import unnamed.RadioMediaPlayer;
import unnamed.RadioStationPickerView;

@RunWith(RobolectricTestRunner.class)
public class SelectRadioActivityTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void anEnteredStreamIsPlayedByTheRadioEngineAndKeptAsAStation() throws Exception {
        File radio = data.newFolder("radio");
        try (InputStream in = getClass().getResourceAsStream("/audio/tone.mp3")) {
            Files.copy(in, new File(radio, "stream.mp3").toPath());
        }
        stubs.RadioStation station = new stubs.RadioStation(radio);
        try {
            String url = station.url();
            SelectRadioActivity screen = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
            RadioStationPickerView picker = (RadioStationPickerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            picker.getUrlInputComponent().setText(url);
            picker.getOkButton().performClick();

            PlayerServiceRule.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return PlayerService.getPlayer() instanceof RadioMediaPlayer && PlayerServiceClient.isPlaying();
                }
            });
            assertEquals(MainActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // the stream is kept as a station that the screen lists the next time
            SelectRadioActivity again = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
            RadioStationPickerView stations = (RadioStationPickerView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(1, stations.getList().getAdapter().getCount());
            assertEquals(url, ((RadioStation) stations.getList().getAdapter().getItem(0)).getUrl());
        } finally {
            PlayerServiceClient.stop();
            PlayerServiceRule.idle();
            station.stop();
        }
    }
}
