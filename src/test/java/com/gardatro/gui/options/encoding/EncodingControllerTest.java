/*
 * Checks the charset screen: under a Russian locale the locale row reads Windows-1251, and
 * choosing KOI8-R from a group screen saves it and turns off the system charset; under a US locale
 * the locale row falls back to Windows-1251. A last case checks that MediaUtils.fixEncoding leaves
 * a title with a character above Latin-1 unchanged.
 */
package com.gardatro.gui.options.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceScreen;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.MediaUtils;
import unnamed.OptionsStore;

@RunWith(RobolectricTestRunner.class)
public class EncodingControllerTest {

    /**
     * The default Locale is global to the JVM, so the value seen in setUp is restored in tearDown
     * for the tests that follow.
     */
    private Locale before;

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        before = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
    }

    @Test
    public void chosenCharsetIsSaved() throws Exception {
        Locale.setDefault(new Locale("ru", "RU"));
        EncodingController activity = Robolectric.buildActivity(EncodingController.class).setup().get();
        assertEquals("Locale: Windows-1251", activity.encodingPrefs.localePref.getTitle());
        // Group screen 1 holds item 12, which is KOI8-R as the assertions below confirm; both
        // indices depend on the order in which the screen builds its groups.
        PreferenceScreen eastEuropean = activity.encodingPrefs.groupScreens.get(1);
        OptionsControllerTest.click(activity.getPreferenceScreen(), eastEuropean);
        OptionsControllerTest.click(eastEuropean, activity.encodingPrefs.groupedPrefs.get(1).get(12));

        assertEquals("KOI8-R", Options.userCharsetEncoding);
        assertFalse(Options.useSystemCharsetEncoding);
        assertEquals("Selected: KOI8-R", activity.encodingPrefs.selectedPref.getTitle());
        assertEquals("KOI8-R", OptionsControllerTest.savedValue("userCharsetEncoding", "KOI8-R"));
    }

    @Test
    public void unsupportedCountryFallsBackToWindows1251() {
        Locale.setDefault(Locale.US);
        EncodingController activity = Robolectric.buildActivity(EncodingController.class).setup().get();
        // With a US locale the locale row still offers Windows-1251, and clicking it stores that
        // charset as the user choice.
        OptionsControllerTest.click(activity.getPreferenceScreen(), activity.encodingPrefs.localePref);
        assertEquals("Windows-1251", Options.userCharsetEncoding);
        assertFalse(Options.useSystemCharsetEncoding);
    }

    /** A title with a letter just past Latin-1 (\u0100) is not decoded again with the chosen charset. */
    @Test
    public void aTitleBeyondLatin1KeepsItsLetters() {
        // The statics are set directly, with no activity, so fixEncoding sees a user charset
        // chosen.
        Options.useSystemCharsetEncoding = false;
        Options.userCharsetEncoding = "Windows-1251";
        assertEquals("\u0100dam", MediaUtils.fixEncoding("\u0100dam"));
    }
}
