/*
 * Checks the playback-speed panel: the faster button raises the speed by the step, saves it and
 * reaches a playing player, the slower button keeps the speed above zero, and the increment dialog
 * refuses a value out of range or empty. setUp fixes speed 1.0, maximum 2.5 and step 0.1, then
 * takes the panel as the first child of the content frame.
 */
package com.gardatro.gui.options.playbackspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;
import com.gardatro.playback.PlayerServiceRule;
import com.astroplayerdarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppConfig;
import unnamed.OptionsStore;
import unnamed.PlaybackSpeedPanel;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSpeedOptionsTest {

    private PlaybackSpeedOptions activity;
    private PlaybackSpeedPanel panel;

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        Options.useExperimentalPlayerMode = true;
        Options.playbackSpeed = 1f;
        Options.playbackMaxSpeed = 2.5f;
        Options.playbackSpeedIncrement = 0.1f;
        activity = Robolectric.buildActivity(PlaybackSpeedOptions.class).setup().get();
        panel = (PlaybackSpeedPanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void fasterRaisesTheSpeedOfThePlayingTrackAndSavesIt() throws Throwable {
        final PlayerServiceRule player = new PlayerServiceRule();
        // The rule is applied by hand: apply wraps the body in the rule's setup and teardown, and
        // evaluate runs it, so the player service lives only for this block.
        player.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                player.open(player.copy("/audio/tone.mp3", "tone.mp3"));
                // Starting the service read the saved options again.
                Options.playbackSpeed = 1f;
                Options.playbackMaxSpeed = 2.5f;
                Options.playbackSpeedIncrement = 0.1f;
                // Clearing the log leaves only messages written after the click, so the search
                // below sees this change.
                ShadowLog.clear();
                panel.getButtonFaster().performClick();
                // 1.0 plus the 0.1 step gives 1.1, which is also shown as text and saved as the
                // string "1.1".
                assertEquals(1.1f, Options.playbackSpeed, 0.0001f);
                assertEquals("1.1", panel.getTextSpeed().getText().toString());
                assertEquals("1.1", OptionsControllerTest.savedValue("playbackSpeed", "1.1"));
                // The playing engine got the new speed.
                boolean reached = false;
                for (ShadowLog.LogItem item : ShadowLog.getLogs())
                    reached |= item.msg.equals("speed on server side is now 1.1");
                assertTrue(reached);
            }
        }, Description.EMPTY).evaluate();
    }

    @Test
    public void speedBelowTheStepIsClampedToIt() {
        // 0.1 minus the 0.1 step would give 0; the result is held at 0.05 instead.
        Options.playbackSpeed = 0.1f;
        panel.getButtonSlower().performClick();
        assertEquals(0.05f, Options.playbackSpeed, 0.0001f);
    }

    @Test
    public void outOfRangeOrEmptyIncrementIsRefused() {
        // Each typed value, 5 and the empty string, reopens the dialog; both must show the
        // increment error toast and leave the step at 0.1.
        for (String typed : new String[] {"5", ""}) {
            panel.getIncrementRow().performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText field = findEditText((ViewGroup) dialog.getWindow().getDecorView());
            field.setText(typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.INCREMENT_ERROR), ShadowToast.getTextOfLatestToast());
            assertEquals(0.1f, Options.playbackSpeedIncrement, 0.0001f);
        }
    }

    /**
     * Depth-first search of the dialog's views that returns the first EditText found, or null when
     * there is none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText)
                return (EditText) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
