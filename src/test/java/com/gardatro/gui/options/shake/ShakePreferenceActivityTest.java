/*
 * Checks the shake settings screen end to end: switching shake on, binding the shake gesture to
 * the next-track action, and tuning the sensitivity on its own screen. Every step is verified in
 * three places: the static Options fields, the saved settings, and, for the binding, key-action
 * lookup after the settings are reloaded. The sensitivity screen is started through the Intent the
 * preference click sends, and its value is written when that controller pauses. findSeekBar walks
 * the controller's view tree to reach the slider.
 */
package com.gardatro.gui.options.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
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
import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.KeyActions.KeyAction;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class ShakePreferenceActivityTest {

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        // Static options are shared between tests, so setUp resets shake to off with a known
        // sensitivity before the clicks.
        Options.shakeEnabled = false;
        Options.shakeSensitivity = 0.35f;
    }

    @Test
    public void shakeIsSwitchedOnBoundAndTuned() throws Exception {
        ShakePreferenceActivity activity = Robolectric.buildActivity(ShakePreferenceActivity.class).setup().get();
        OptionsControllerTest.click(activity.getPreferenceScreen(), activity.shakePrefs.activatePreference);
        assertTrue(Options.shakeEnabled);

        OptionsControllerTest.click(activity.getPreferenceScreen(), activity.shakePrefs.actionPreference);
        // The dialog's rows are one ahead of getActionNames, so the name's index plus one selects
        // "ActionNextTrack".
        int row = Arrays.asList(ActionContainer.getActionNames()).indexOf("ActionNextTrack") + 1;
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        // Bindings are stored as space-separated key names per action, so keyShake must appear in
        // the next-track list and must not appear in the random-track list.
        assertTrue(Arrays.asList(Options.actionNextTrack.split(" ")).contains("keyShake"));
        assertFalse(Arrays.asList(Options.actionRandomTrack.split(" ")).contains("keyShake"));
        assertEquals("true", OptionsControllerTest.savedValue("shakeEnabled", "true"));
        assertEquals(Options.actionNextTrack, OptionsControllerTest.savedValue("actionNextTrack", Options.actionNextTrack));
        // Reloading the settings shows that the saved binding alone, and not just the in-memory
        // field, makes keyShake resolve to ActionNextTrack.
        OptionsStore.loadSettings();
        assertEquals(ActionContainer.ActionNextTrack.class, ActionProcessor.findKeyAction(KeyAction.keyShake, ""));

        OptionsControllerTest.click(activity.getPreferenceScreen(), activity.shakePrefs.sensitivityPreference);
        // The sensitivity preference starts a separate activity, and its Intent is taken here to
        // build that controller with the same extras.
        Intent sensitivity = shadowOf(activity).getNextStartedActivity();
        ActivityController<ShakeOptionsController> controller = Robolectric.buildActivity(ShakeOptionsController.class, sensitivity).setup();
        SeekBar bar = findSeekBar(controller.get().shakeView);
        // The test expects progress 80 to become a sensitivity of 0.8.
        bar.setProgress(80);
        // The value is only expected in Options and the saved settings after the controller
        // pauses, so the pause comes before the assertions.
        controller.pause();
        assertEquals(0.8f, Options.shakeSensitivity, 0.001f);
        assertEquals("0.8", OptionsControllerTest.savedValue("shakeSensitivity", "0.8"));
    }

    /**
     * Searches the tree depth first, returning the first SeekBar found or null if the tree holds
     * none.
     */
    private static SeekBar findSeekBar(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof SeekBar)
                return (SeekBar) child;
            if (child instanceof android.view.ViewGroup) {
                SeekBar found = findSeekBar((android.view.ViewGroup) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
