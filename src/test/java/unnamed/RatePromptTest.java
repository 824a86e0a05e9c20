/*
 * Checks RatePrompt's two-step dialog flow on a plain Robolectric activity. The @Before method
 * makes the prompt due: not turned off, factor 1, nine runs counted and first use four days ago.
 * shown() idles the main looper so a posted dialog appears, then returns the latest dialog, which
 * must be showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gardatro.components.options.Options;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private Activity activity;

    @Before
    public void dueForThePrompt() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Options.noRatePrompt = false;
        Options.executionCountFactor = 1;
        Options.executionCount = 9;
        // 4L * 24 * 60 * 60 * 1000 = 345,600,000 ms, so first use is set four days before now.
        Options.startUsing = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
    }

    private MaterialDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void enjoyingThenRatingOpensTheStorePageAndStopsThePrompt() {
        RatePrompt.maybeShowRatePrompt(activity);
        // maybeShowRatePrompt counts the current run, taking the count from 9 to 10.
        assertEquals(10, Options.executionCount);
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        // The first positive answer leads to a second dialog; a positive answer there too turns
        // the prompt off and opens the store page for the app's package.
        shown().getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(Options.noRatePrompt);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.astroplayerdarfm", store.getDataString());
    }

    @Test
    public void decliningBothPromptsPostponesIt() {
        RatePrompt.maybeShowRatePrompt(activity);
        shown().getActionButton(DialogAction.NEGATIVE).performClick();
        shown().getActionButton(DialogAction.NEGATIVE).performClick();
        // The looper is idled again so work posted by the second negative answer finishes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Options.noRatePrompt);
        // Declining twice leaves the prompt enabled, raises the factor to at least 5, resets the
        // count to 0 and starts no activity.
        assertTrue(Options.executionCountFactor >= 5);
        assertEquals(0, Options.executionCount);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
