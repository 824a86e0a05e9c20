/*
 * Tests the options screen. Every subscreen row should start its own activity, and a toggled value
 * should be written to the properties file and read back after a simulated restart. Several rows
 * trigger actions: tag rescan, cover cache removal, file pick and the pattern dialog. The static
 * click helper finds a preference in its parent screen's root adapter and clicks that row by
 * position, as the list would; LanguageChangeTest uses it too. savedValue polls the properties
 * file because saving runs in the background.
 */
package com.gardatro.gui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.actionslist.ActionsListController;
import com.gardatro.gui.options.encoding.EncodingController;
import com.gardatro.gui.options.general.GeneralController;
import com.gardatro.gui.options.headset.HeadsetHotkeysPreferenceActivity;
import com.gardatro.gui.options.menuplaybackspeedconfiguration.MenuPlaybackSpeedConfigurationController;
import com.gardatro.gui.options.scrobbling.ScrobblingOptions;
import com.gardatro.gui.options.shake.ShakePreferenceActivity;
import com.gardatro.rss.options.PodcastOptionsController;
import com.gardatro.tagger.TagScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import unnamed.AppConfig;
import unnamed.OptionsStore;
import unnamed.SettingsPreferenceTree;

@RunWith(RobolectricTestRunner.class)
public class OptionsControllerTest {

    @Before
    public void setUp() {
        // What the app's start does before any screen: the data folder exists and options are loaded.
        new File(AppConfig.coverArtsDir).mkdirs();
        OptionsStore.ensureLoaded();
    }

    /** Clicks a row of a screen the way its list does. */
    public static void click(PreferenceScreen parent, Preference pref) {
        // Rows are matched by identity against the root adapter, and the matching index is passed
        // as the position; the view and id are given as null and 0.
        ListAdapter rows = parent.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                parent.onItemClick(null, null, i, 0);
                // A click may post work, such as showing a dialog or starting an activity, so the
                // main looper is drained before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not on its screen: " + pref.getTitle());
    }

    /** Waits for the background save to write the option into the properties file. */
    public static String savedValue(String option, String expected) throws Exception {
        String value = null;
        // Polls up to 100 times, 50 ms apart, for about five seconds. A missing file or a
        // different value means the save has not landed yet.
        for (int i = 0; i < 100; i++) {
            Properties p = new Properties();
            File f = new File(AppConfig.propertiesFile);
            if (f.exists()) {
                try (FileInputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
                value = p.getProperty(option);
                if (expected.equals(value))
                    break;
            }
            Thread.sleep(50);
        }
        // Returns the last value read, or null if the file or key never appeared, so the caller's
        // assertEquals reports what was found.
        return value;
    }

    private ActivityController<OptionsController> launch(Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent launches it
        // with no extras.
        return Robolectric.buildActivity(OptionsController.class, intent).setup();
    }

    @Test
    public void everySubscreenOpens() {
        OptionsController activity = launch(null).get();
        SettingsPreferenceTree p = activity.preferences;
        // Each row holds the parent screen, the preference clicked on it, and the activity class
        // that click should start.
        Object[][] rows = {
            {p.rootScreen, p.generalScreen, GeneralController.class},
            {p.rootScreen, p.podcastsScreen, PodcastOptionsController.class},
            {p.rootScreen, p.scrobblingScreen, ScrobblingOptions.class},
            {p.userInterfaceScreen, p.charsetListScreen, EncodingController.class},
            {p.menuConfigurationScreen, p.playbackSpeedScreen, MenuPlaybackSpeedConfigurationController.class},
            {p.actionsScreen, p.hotkeysAndActionsScreen, ActionsListController.class},
            {p.headsetScreen, p.headsetHotkeysScreen, HeadsetHotkeysPreferenceActivity.class},
            {p.actionsScreen, p.shakeOptionsScreen, ShakePreferenceActivity.class}};
        for (Object[] row : rows) {
            click((PreferenceScreen) row[0], (Preference) row[1]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), started.getComponent().getClassName());
            // The started screen is built from the recorded intent and must not finish itself
            // during setup.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) row[2], started).setup().get();
            assertFalse(((Class<?>) row[2]).getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void changedValueIsSavedAndReadBackAfterRestart() throws Exception {
        boolean before = Options.showLyricAutomatically;
        ActivityController<OptionsController> controller = launch(null);
        SettingsPreferenceTree p = controller.get().preferences;
        // Clicking the checkbox preference flips the option; the test then pauses the screen and
        // expects the save to follow.
        click(p.behaviorScreen, p.showLyricsAutomatically);
        controller.pause();
        // The property is stored as the text true or false, so the flipped value is compared as a
        // string.
        assertEquals(Boolean.toString(!before), savedValue("showLyricAutomatically", Boolean.toString(!before)));

        // A restart: the field holds its old value until the file is read.
        Options.showLyricAutomatically = before;
        OptionsStore.loadSettings();
        assertEquals(!before, Options.showLyricAutomatically);
        // A fresh screen shows the reloaded value in its checkbox.
        assertEquals(!before, launch(null).get().preferences.showLyricsAutomatically.isChecked());
        Options.showLyricAutomatically = before;
        // Saving again writes the old value back to the file, so later tests read the original
        // setting.
        OptionsStore.saveSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void forceRescanStartsTheTagScanner() {
        OptionsController activity = launch(null).get();
        click(activity.preferences.tagScannerScreen, activity.preferences.forceRescan);
        // The service start is recorded on the application, not run.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TagScannerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void removeCoverArtClearsTheCache() throws Exception {
        File cached = new File(AppConfig.coverArtsDir, "cover.jpg");
        // The file is created first so that its removal proves the click cleared the cover art
        // folder.
        assertTrue(cached.createNewFile());
        OptionsController activity = launch(null).get();
        click(activity.preferences.coverArtDownloadScreen, activity.preferences.removeCoverArt);
        assertFalse(cached.exists());
    }

    @Test
    public void customCoverPicksAFile() {
        ActivityController<OptionsController> controller = launch(null);
        OptionsController activity = controller.get();
        click(activity.preferences.coverArtDownloadScreen, activity.preferences.customCoverArtCurrentFile);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is started for a result with request code 3 and the file browser's PICK_FILE
        // action.
        assertEquals(3, pick.requestCode);
        assertEquals(FileListActivity.PICK_FILE, pick.intent.getAction());
        // Delivers the result as the file browser would, with the path under resultFilePath.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("resultFilePath", "/sdcard/cover.png"));
        // The option is expected to be set by the time the screen pauses.
        controller.pause();
        assertEquals("/sdcard/cover.png", Options.customCoverPath);
    }

    @Test
    public void trackPatternDialogStoresThePattern() {
        String before = Options.pattern;
        OptionsController activity = launch(null).get();
        click(activity.preferences.userInterfaceScreen, activity.preferences.namePatternEditorScreen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog keeps its current pattern, which must be non-empty and shown as
        // the row's summary.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Options.pattern.isEmpty());
        assertEquals(Options.pattern, activity.preferences.namePatternEditorScreen.getSummary());
        Options.pattern = before;
    }
}
