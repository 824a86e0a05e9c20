/*
 * Checks that the sound settings screen flips the mono and gapless options when their buttons are
 * clicked. It also checks that both are written to the properties file when the screen pauses,
 * comparing against the values loaded before the clicks.
 */
package com.gardatro.gui.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.gardatro.components.options.Options;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsActivityTest {

    @Test
    public void monoAndGaplessTogglesAreSavedWhenLeaving() throws Exception {
        OptionsStore.ensureLoaded();
        boolean mono = Options.isStereo2Mono;
        boolean gapless = Options.gaplessPlayback;
        ActivityController<SoundSettingsActivity> controller = Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        ViewGroup dials = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Both buttons are found by position among the children of the screen's root view: index 8
        // is gapless and index 9 is mono.
        ImageButton gaplessButton = (ImageButton) dials.getChildAt(8);
        ImageButton monoButton = (ImageButton) dials.getChildAt(9);

        monoButton.performClick();
        gaplessButton.performClick();
        // The mono button's drawable level mirrors the new state: if mono was false before the
        // click, the level is 1, and if it was true, the level is 0.
        assertEquals(mono ? 0 : 1, monoButton.getDrawable().getLevel());
        // Pausing writes the options. Reading the file afterwards shows they were persisted, not
        // only changed in memory.
        controller.pause();

        Properties saved = new Properties();
        FileInputStream in = new FileInputStream(AppConfig.propertiesFile);
        saved.load(in);
        in.close();
        // Properties holds booleans as text, so a flipped false is expected as the string "true".
        assertEquals(String.valueOf(!mono), saved.getProperty("isStereo2Mono"));
        assertEquals(String.valueOf(!gapless), saved.getProperty("gaplessPlayback"));
        assertTrue(Options.isStereo2Mono != mono);
    }
}
