/*
 * Drives the action editor end to end under Robolectric: the actions list opens the editor for
 * "ActionNextTrack", the editor opens hotkey configuration, and picking the triple headset press
 * there moves that key away from the previous-track binding after a conflict dialog. The test then
 * dispatches the key to check that the next-track service command starts, and reopens the editor
 * to delete the binding. Options, OptionsStore and ActionProcessor keep static state shared across
 * tests, so setUp resets the binding and the confirmation flags before each run.
 */
package com.gardatro.gui.options.actionoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;
import com.gardatro.gui.options.actionslist.ActionsListController;
import com.gardatro.gui.options.hotkeysconfiguration.HotkeysConfigurationController;
import com.astroplayerdarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.KeyActions.KeyAction;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class ActionsControllerTest {

    @Before
    public void setUp() {
        // The app directory is created first so OptionsStore has a place to load and save its
        // options.
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        // A triple press of the headset key is bound to the previous track, as by default.
        OptionsStore.removeOption(KeyAction.keyHeadset, "Triple");
        OptionsStore.addOption("ActionPreviousTrack", KeyAction.keyHeadset, "Triple");
        // Both confirmations stay on so the conflict and delete dialogs appear and the test can
        // answer them.
        Options.skipHotkeyConflictConfirmation = false;
        Options.skipDeleteControlConfirmation = false;
        // Rebuilds the key and button lookup tables from the options just changed, so dispatch
        // sees the previous-track binding.
        ActionProcessor.registerAllActions();
    }

    /**
     * Returns the first child of the activity's content frame; the cast fails if that child is not
     * a ListView.
     */
    private static ListView content(android.app.Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Searches only the top level of the screen by title text, and fails the test with an
     * AssertionError when no row matches instead of returning null.
     */
    private static Preference row(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (title.equals(String.valueOf(screen.getPreference(i).getTitle())))
                return screen.getPreference(i);
        throw new AssertionError("no row " + title);
    }

    @Test
    public void keyBoundThroughTheEditorRunsItsActionAndCanBeRemoved() {
        ActionsListController list = Robolectric.buildActivity(ActionsListController.class).setup().get();
        // List rows follow ActionContainer.allActionNames, so the name's index there is the row
        // position clicked.
        int position = Arrays.asList(ActionContainer.allActionNames).indexOf("ActionNextTrack");
        content(list).performItemClick(null, position, position);
        Intent editorIntent = shadowOf(list).getNextStartedActivity();
        assertEquals("ActionNextTrack", editorIntent.getStringExtra(AppConfig.selectedActionsKey));

        ActionsController editor = Robolectric.buildActivity(ActionsController.class, editorIntent).setup().get();
        OptionsControllerTest.click(editor.getPreferenceScreen(), row(editor.getPreferenceScreen(), editor.getString(R.string.HOTKEYS)));
        ShadowActivity.IntentForResult hotkeysIntent = shadowOf(editor).getNextStartedActivityForResult();
        HotkeysConfigurationController hotkeys =
                Robolectric.buildActivity(HotkeysConfigurationController.class, hotkeysIntent.intent).setup().get();
        // Hotkey rows follow the KeyAction enum order; item 3 of the press dialog is the triple
        // press, as the keyHeadsetTriple checks below show.
        content(hotkeys).performItemClick(null, KeyAction.keyHeadset.ordinal(), 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        // The key is taken: the conflict is asked about before it moves.
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(hotkeys.getString(R.string.HOTKEY_IN_USE), shadowOf(conflict).getTitle().toString());
        // Accepting moves the key: the hotkeys screen finishes and the binding leaves
        // actionPreviousTrack for actionNextTrack.
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hotkeys.isFinishing());
        assertTrue(Options.actionNextTrack.contains("keyHeadsetTriple"));
        assertFalse(Options.actionPreviousTrack.contains("keyHeadsetTriple"));

        // Earlier starts are cleared so the next started service is the one sent by the key
        // dispatch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertTrue(ActionProcessor.dispatchKeyAction(RuntimeEnvironment.getApplication(), KeyAction.keyHeadset, "Triple"));
        assertEquals("com.gardatro.playerservicecommand.next",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        // A fresh editor built from the same intent lists the new binding as a row keyed
        // "keyHeadsetTriple".
        ActionsController again = Robolectric.buildActivity(ActionsController.class, editorIntent).setup().get();
        OptionsControllerTest.click(again.getPreferenceScreen(), again.findPreference("keyHeadsetTriple"));
        // Item 0 of the row's menu leads to a confirmation whose positive button removes the
        // binding from both the option string and keyActionClasses.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Options.actionNextTrack.contains("keyHeadsetTriple"));
        assertNull(ActionProcessor.keyActionClasses.get("keyHeadsetTriple"));
    }
}
