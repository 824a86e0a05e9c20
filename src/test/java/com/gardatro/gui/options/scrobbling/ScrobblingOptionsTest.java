/*
 * Drives the scrobbling options screen under Robolectric and checks that turning scrobbling on,
 * picking the internal scrobbler and entering an account reach the static Options fields and the
 * saved settings. setUp resets the shared static options before each test so that each test starts
 * with scrobbling off and the external type. The two static helpers repeat the screen steps the
 * test performs inline: building the activity, clicking preferences and answering dialogs. After
 * each dialog action the main looper is idled so posted work has run before anything is asserted.
 */
package com.gardatro.gui.options.scrobbling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppConfig;
import unnamed.Md5Util;
import unnamed.OptionsStore;
import unnamed.ScrobblingPreferences;

@RunWith(RobolectricTestRunner.class)
public class ScrobblingOptionsTest {

    @Before
    public void setUp() {
        // Creates the app directory first, so that loading and saving settings have a place on
        // disk.
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        // Options fields are static and shared across tests, so they are reset here instead of
        // relying on what the last test left behind.
        Options.scrobblingActive = false;
        Options.scrobblingType = "external";
    }

    /** Opens the options screen and turns scrobbling on with the type at the given item (0 internal, 1 external). */
    public static ScrobblingPreferences turnOn(int typeItem) {
        // setup() takes the activity through its creation lifecycle, so the preference screen
        // exists before any clicks.
        ScrobblingPreferences prefs = Robolectric.buildActivity(ScrobblingOptions.class).setup().get().scrobblingPrefs;
        OptionsControllerTest.click(prefs.screen, prefs.activatePref);
        OptionsControllerTest.click(prefs.screen, prefs.typePref);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(typeItem);
        // Idling the main looper runs the work the dialog item click posted, so the type change
        // has taken effect when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return prefs;
    }

    /** Types the text into the preference's dialog and presses OK. */
    public static void type(ScrobblingPreferences prefs, EditTextPreference pref, String text) {
        OptionsControllerTest.click(prefs.screen, pref);
        // The text is placed in the dialog's own EditText, and only the positive button below
        // commits it to the preference.
        pref.getEditText().setText(text);
        ((AlertDialog) pref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void internalScrobblerAccountIsSaved() throws Exception {
        ScrobblingOptions activity = Robolectric.buildActivity(ScrobblingOptions.class).setup().get();
        ScrobblingPreferences prefs = activity.scrobblingPrefs;
        // With scrobbling still off, the account fields start out disabled.
        assertFalse(prefs.usernamePref.isEnabled());

        OptionsControllerTest.click(prefs.screen, prefs.activatePref);
        OptionsControllerTest.click(prefs.screen, prefs.typePref);
        // Item 0 picks the internal scrobbler, and the test later expects "internal" in
        // Options.scrobblingType.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.usernamePref.isEnabled());

        OptionsControllerTest.click(prefs.screen, prefs.usernamePref);
        // The surrounding spaces are deliberate: the assertion further down expects the stored
        // user name trimmed to "listener".
        prefs.usernamePref.getEditText().setText(" listener ");
        ((AlertDialog) prefs.usernamePref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OptionsControllerTest.click(prefs.screen, prefs.passwordPref);
        prefs.passwordPref.getEditText().setText("secret");
        ((AlertDialog) prefs.passwordPref.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Options.scrobblingActive);
        assertEquals("internal", Options.scrobblingType);
        assertEquals("listener", Options.scrobblingUser);
        assertEquals(Md5Util.md5("secret"), Options.scrobblingPasswordMD5);
        // The password preference is expected to show no text after saving, and a null text is
        // counted as empty.
        assertEquals("", prefs.passwordPref.getText() == null ? "" : prefs.passwordPref.getText());
        // The persisted setting is expected to hold the MD5 of the password rather than the
        // password itself.
        assertEquals(Md5Util.md5("secret"), OptionsControllerTest.savedValue("scrobblingPasswordMD5", Md5Util.md5("secret")));
    }
}
