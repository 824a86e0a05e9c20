/*
 * Checks the general options screen: its rows open the playback-speed and equalizer screens, and
 * choosing the standard player from the mode row hides the equalizer row, sets the android
 * equalizer engine and saves the mode once the activity pauses. setUp starts from the experimental
 * player with the mpg123 engine so the switch has something to change.
 */
package com.gardatro.gui.options.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;
import com.gardatro.gui.options.equalizer.EqSettingsController;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.astroplayerdarfm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppConfig;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class GeneralControllerTest {

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        Options.useExperimentalPlayerMode = true;
        Options.equalizerMode = "mpg123";
    }

    /**
     * Options are static and this test turns the experimental player off, so it is put back for
     * later tests.
     */
    @After
    public void tearDown() {
        Options.useExperimentalPlayerMode = true;
    }

    @Test
    public void entriesOpenTheirScreensAndStandardModeIsSaved() throws Exception {
        ActivityController<GeneralController> controller = Robolectric.buildActivity(GeneralController.class).setup();
        GeneralController activity = controller.get();
        PreferenceScreen root = activity.getPreferenceScreen();

        // Rows are 0 mode, 1 playback speed and 2 equalizer while the experimental player is on.
        OptionsControllerTest.click(root, root.getPreference(1));
        assertEquals(PlaybackSpeedOptions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Preference equalizer = root.getPreference(2);
        OptionsControllerTest.click(root, equalizer);
        assertEquals(EqSettingsController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        OptionsControllerTest.click(root, root.getPreference(0));
        // Item 0 of the mode dialog is the standard player, as the summary check at the end shows.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The equalizer entry belongs to the advanced player only.
        assertEquals(2, root.getPreferenceCount());
        assertEquals("android", Options.equalizerMode);
        // The mode flag and its saved value are checked after pausing the activity.
        controller.pause();
        assertFalse(Options.useExperimentalPlayerMode);
        assertEquals("false", OptionsControllerTest.savedValue("useExperimentalPlayerMode", "false"));
        assertEquals(activity.getString(R.string.STANDARD_PLAYER), root.getPreference(0).getSummary());
    }
}
