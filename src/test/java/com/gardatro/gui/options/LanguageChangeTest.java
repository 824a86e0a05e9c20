/*
 * Tests language switching from the options screen and how a chosen language is applied. The first
 * test clicks the language setting and picks the first list entry, then follows the intents by
 * hand. The options start the browser with OPTIONS_LANGUAGE_CHANGED set, and that browser starts
 * the options again, which show their user interface dialog. The second test calls the locale
 * helper directly with a Portuguese device configuration. Both put the language option back, since
 * Options fields are static and outlive a test.
 */
package com.gardatro.gui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.playback.PlayerServiceRule;
import com.astroplayerdarfm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.AppConfig;
import unnamed.LocaleUtils;
import unnamed.OptionsStore;

/** The language list (LanguagePreference) restarts into the browser, which reopens the options. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Before
    public void setUp() {
        // The app folder must exist and the options must be loaded, as at app start, before an
        // options screen is built.
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
    }

    @Test
    public void languageChangeRestartsIntoTheBrowserAndReopensTheOptions() {
        String before = Options.language;
        OptionsController activity = Robolectric.buildActivity(OptionsController.class).setup().get();
        OptionsControllerTest.click(activity.preferences.userInterfaceScreen, activity.preferences.languageSetting);
        // Picks the first entry of the language dialog; idling then lets the change run its
        // restart.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaBrowserTabActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getBooleanExtra("OPTIONS_LANGUAGE_CHANGED", false));
        // The restarted browser reads the flag and starts the options screen itself.
        MediaBrowserTabActivity restarted = Robolectric.buildActivity(MediaBrowserTabActivity.class, browser).setup().get();

        Intent options = shadowOf(restarted).getNextStartedActivity();
        assertEquals(OptionsController.class.getName(), options.getComponent().getClassName());
        Robolectric.buildActivity(OptionsController.class, options).setup();
        // The options reopen on their user interface screen.
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertEquals(activity.getString(R.string.USER_INTERFACE), shadowOf(reopened).getTitle().toString());
        Options.language = before;
    }

    /** A chosen language is applied also where the device speaks one the list lacks (Portuguese). */
    @Test
    public void theChosenLanguageIsAppliedOnADeviceInAnUnlistedLanguage() {
        String before = Options.language;
        java.util.Locale beforeLocale = java.util.Locale.getDefault();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.res.Configuration device = new android.content.res.Configuration();
        device.locale = new java.util.Locale("pt");
        // The option holds the list entry's label. The helper is expected to turn it into the
        // language code de even though the device speaks pt.
        Options.language = "Deutsch (partial)";
        LocaleUtils.updateLocaleIfNeeded(context, device);
        assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
        Options.language = before;
        // The helper can change the process-wide default locale, so that is reset as well.
        java.util.Locale.setDefault(beforeLocale);
    }
}
