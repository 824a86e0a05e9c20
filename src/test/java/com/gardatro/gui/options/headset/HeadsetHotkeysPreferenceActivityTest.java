/*
 * Checks the headset hotkeys screen: choosing Stop for a triple press of the Bluetooth next key
 * adds "keyBluetoothNextTriple" to the space-separated actionStop option and saves it, and
 * choosing row 0 removes it again. After each change loadSettings is called, and
 * ActionProcessor.findKeyAction must return ActionStop and then null.
 */
package com.gardatro.gui.options.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.KeyActions.KeyAction;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class HeadsetHotkeysPreferenceActivityTest {

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
    }

    /**
     * Opens the list preference by clicking it, picks a row of its dialog, then runs the main
     * looper so the choice is applied before the caller asserts.
     */
    private static void choose(HeadsetHotkeysPreferenceActivity activity, android.preference.ListPreference pref, int row) {
        OptionsControllerTest.click(activity.getPreferenceScreen(), pref);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothTripleNextIsBoundThenCleared() throws Exception {
        HeadsetHotkeysPreferenceActivity activity = Robolectric.buildActivity(HeadsetHotkeysPreferenceActivity.class).setup().get();
        // Row 0 of the list is "not assigned", so each action sits one row after its index in
        // getActionNames.
        int stop = Arrays.asList(ActionContainer.getActionNames()).indexOf("ActionStop") + 1;
        choose(activity, activity.headsetPrefs.bluetoothNextTriple, stop);
        // The option is split on spaces so the check matches a whole key rather than part of
        // another key.
        assertTrue(Arrays.asList(Options.actionStop.split(" ")).contains("keyBluetoothNextTriple"));
        assertEquals(Options.actionStop, OptionsControllerTest.savedValue("actionStop", Options.actionStop));
        // Loading the saved options registers the binding the key press looks up.
        OptionsStore.loadSettings();
        assertEquals(ActionContainer.ActionStop.class, ActionProcessor.findKeyAction(KeyAction.keyBluetoothNext, "Triple"));

        // Row 0 is "not assigned": the key is unbound again.
        choose(activity, activity.headsetPrefs.bluetoothNextTriple, 0);
        assertFalse(Options.actionStop.contains("keyBluetoothNextTriple"));
        assertEquals(Options.actionStop, OptionsControllerTest.savedValue("actionStop", Options.actionStop));
        OptionsStore.loadSettings();
        assertNull(ActionProcessor.findKeyAction(KeyAction.keyBluetoothNext, "Triple"));
    }
}
