/*
 * Binds an action to a skin button through the editor: ActionsController for "ActionOptions" opens
 * ButtonsConfigurationController from its Buttons row, a triple press on the lyrics button is
 * chosen, and the test checks the stored binding, the lookup table, and that dispatching the
 * button opens OptionsController.
 */
package com.gardatro.gui.options.buttonsconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsController;
import com.gardatro.gui.options.OptionsControllerTest;
import com.gardatro.gui.options.actionoptions.ActionsController;
import com.astroplayerdarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppConfig;
import unnamed.ButtonNames;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class ButtonsConfigurationControllerTest {

    @Before
    public void setUp() {
        // The app directory must exist before options are loaded or saved.
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        // Builds the lookup tables that dispatchViewAction reads.
        ActionProcessor.registerAllActions();
    }

    @Test
    public void buttonPickedFromTheBasicListIsBoundAndRunsTheAction() {
        ActionsController editor = Robolectric.buildActivity(ActionsController.class,
                new Intent().putExtra(AppConfig.selectedActionsKey, "ActionOptions")).setup().get();
        PreferenceScreen root = editor.getPreferenceScreen();
        Preference buttons = null;
        // Finds the row whose title equals the Buttons string; if titles repeat, the last match
        // wins.
        for (int i = 0; i < root.getPreferenceCount(); i++)
            if (editor.getString(R.string.BUTTONS).equals(String.valueOf(root.getPreference(i).getTitle())))
                buttons = root.getPreference(i);
        OptionsControllerTest.click(root, buttons);
        // The buttons screen is started for a result, so its intent comes from the
        // started-for-result record.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;

        ButtonsConfigurationController screen = Robolectric.buildActivity(ButtonsConfigurationController.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // ActionOptions is not an extended action, so the list holds the basic buttons.
        int lyrics = ButtonNames.BasicButton.buttonLyrics.ordinal();
        // Row positions follow the BasicButton enum, so the ordinal is the row clicked.
        list.performItemClick(null, lyrics, lyrics);
        // Item 3 of the press dialog picks the triple press, which yields the "buttonLyricsTriple"
        // key checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertTrue(Options.actionOptions.contains("buttonLyricsTriple"));
        assertEquals(ActionContainer.ActionOptions.class, ActionProcessor.buttonActionClasses.get("buttonLyricsTriple"));

        // Dispatch finds the binding from the view's tag joined with the press kind,
        // "buttonLyrics" plus "Triple", so an unattached View carrying that tag is enough.
        View skinButton = new View(screen);
        skinButton.setTag("buttonLyrics");
        ActionProcessor.dispatchViewAction(screen, skinButton, "Triple");
        assertEquals(OptionsController.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
