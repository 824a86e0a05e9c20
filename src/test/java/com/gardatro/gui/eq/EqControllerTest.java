/*
 * Checks the equalizer presets: one test opens EqController through ActivityNavigator, picks the
 * first preset from the menu and reads the gains stored in Options. The other test loads a preset
 * file from the cache folder directly through PresetStorage.
 */
package com.gardatro.gui.eq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.gardatro.components.options.Options;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ActivityNavigator;

@RunWith(RobolectricTestRunner.class)
public class EqControllerTest {

    @Test
    public void theBassPresetSetsTheBandGains() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openEqualizer only starts an activity, so the started intent is taken and built into an
        // EqController.
        ActivityNavigator.openEqualizer(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        EqController eq = Robolectric.buildActivity(EqController.class, started).setup().get();

        // Menu item 4 opens the presets dialog, whose first entry is picked next.
        shadowOf(eq).clickMenuItem(4);
        AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(presets).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // res/raw/bass holds the levels 80 70 50 50 50; level 50 is gain 1.0, 100 is 2.0
        assertEquals(1.6f, Options.eqBand1, 0.001f);
        assertEquals(1.4f, Options.eqBand2, 0.001f);
        assertEquals(1.0f, Options.eqBand3, 0.001f);
        assertEquals(1.0f, Options.eqBand5, 0.001f);
    }

    @Test
    public void aPresetPickedOutsideThePresetsFolderLoads() throws Exception {
        File preset = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.eq");
        Files.write(preset.toPath(), "#VERSION: 1\n80\n70\n".getBytes("UTF-8"));

        // The "#VERSION" header is skipped and the remaining lines come back as numbers, even
        // though the file is not in the presets folder.
        assertArrayEquals(new int[] {80, 70}, EqController.PresetStorage.loadPresetValues(preset.getPath()));
    }
}
