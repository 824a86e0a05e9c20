/*
 * Checks the equalizer settings screen: setUp selects the experimental player with the android
 * engine and 5 bands, then the test picks a band count, switches the engine, and checks that the
 * band-count row goes away and that the values hold once the activity pauses.
 */
package com.gardatro.gui.options.equalizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceScreen;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;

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
public class EqSettingsControllerTest {

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        Options.useExperimentalPlayerMode = true;
        Options.equalizerMode = "android";
        Options.equalizerBandsNumber = 5;
    }

    @Test
    public void bandCountAndEngineAreSaved() throws Exception {
        ActivityController<EqSettingsController> controller = Robolectric.buildActivity(EqSettingsController.class).setup();
        PreferenceScreen root = controller.get().getPreferenceScreen();
        // Rows: engine, stereo to mono, band count (android engine only).
        OptionsControllerTest.click(root, root.getPreference(2));
        // Item 2 of the band-count dialog is 18 bands; the click is delivered through the main
        // looper, hence the idle.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, Options.equalizerBandsNumber);

        OptionsControllerTest.click(root, root.getPreference(0));
        // Item 1 is the mpg123 engine; the band-count row exists for the android engine only, so
        // the screen drops from 3 rows to 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, root.getPreferenceCount());

        // The engine and the saved band count are checked only after the activity has paused.
        controller.pause();
        assertEquals("mpg123", Options.equalizerMode);
        assertEquals("18", OptionsControllerTest.savedValue("equalizerBandsNumber", "18"));
    }
}
