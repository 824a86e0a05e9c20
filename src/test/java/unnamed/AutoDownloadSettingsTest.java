/*
 * Drives NewSettingsActivity under Robolectric, picking the screen through the "settings_type"
 * extra, and checks that preference clicks land in the static Options fields and set off their
 * side effects. setUp stores a known baseline through OptionsStore before every test: auto
 * download off and a 30-minute update interval. tearDown stops the PodcastTestHost, which supplies
 * the app, the data folder and the runUntil polling used to wait for background work. Because
 * Options is static and shared, most toggle checks read the current value first and assert its
 * inversion instead of a fixed value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.darfm.options.NewSettingsActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.OptionsControllerTest;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.gui.rss.RepeatingAlarmReceiver;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/**
 * The settings screens of this build: auto download (type 1) arms the update alarm; the main
 * screen (type 0) keeps Wi-Fi only and moves the stored episodes to a picked download folder; headset (2), headset
 * hotkeys (3) and shake (4) keep what is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadSettingsTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // Saving right after setting the fields keeps the stored settings in step with the static
        // Options values that the screens opened below will use.
        Options.darFmUse = true;
        Options.DARFMAutoDownload = false;
        Options.podcastAutoDownload = false;
        // 30 * 60 * 1000 = 1,800,000 ms, the interval the update alarm is later expected to repeat
        // at.
        Options.podcastUpdateInterval = 30 * 60 * 1000;
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchingAutoDownloadOnArmsTheUpdateAlarm() throws Exception {
        // setup() creates, starts and resumes the activity; type 1 selects the screen whose
        // fragment sits in android.R.id.content.
        ActivityController<NewSettingsActivity> controller = Robolectric.buildActivity(NewSettingsActivity.class,
                new Intent(host.app, NewSettingsActivity.class).putExtra("settings_type", 1)).setup();
        AutoDownloadSettingsFragment fragment = (AutoDownloadSettingsFragment)
                controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // No alarm may exist before the click, otherwise the later check could pass on an alarm
        // scheduled by something else.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        assertNotNull(fragment.autoDownloadSwitch);
        fragment.autoDownloadSwitch.performClick();
        // The alarm may be scheduled after the click returns, so the test polls for up to 5000 ms
        // until any alarm is pending.
        controller.pause();
        host.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 5000);

        assertTrue(Options.DARFMAutoDownload);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The repeating interval must equal the baseline podcastUpdateInterval stored in setUp,
        // and the alarm's intent must target RepeatingAlarmReceiver.
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(RepeatingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Builds and fully sets up a new NewSettingsActivity for the given screen type on each call,
     * and returns the preference fragment placed in its content view.
     */
    private PreferenceFragment open(int type) {
        return (PreferenceFragment) Robolectric.buildActivity(NewSettingsActivity.class,
                new Intent(host.app, NewSettingsActivity.class).putExtra("settings_type", type)).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theMainScreenKeepsWiFiOnlyAndItsDownloadFolderMovesTheStoredEpisodes() throws Exception {
        // The feed parser is reset and credentials are stored before update(false). The test then
        // polls up to 20 s until exactly two articles are stored, so there are episodes for the
        // folder change to move.
        FeedParserFactory.getMp3TunesFeedParser().reset();
        Options.darFmUserName = "listener";
        Options.darFmPassword = "secret1";
        OptionsStore.saveSettings(host.app);
        new FeedUpdater(host.app).update(false);
        host.runUntil(() -> ArticleDao.getArticles(host.app, null).size() == 2, 20000);
        String folder = new File(host.data, "picked").getPath();

        PreferenceFragment main = open(0);
        // Wi-Fi only may currently be on or off, so its value is read first and one click must
        // invert it.
        boolean wifiOnly = Options.podcastDownloadOnlyWhenWiFi;
        OptionsControllerTest.click(main.getPreferenceScreen(), main.findPreference("autoDownloadOnlyWhenWiFi"));
        assertEquals(!wifiOnly, Options.podcastDownloadOnlyWhenWiFi);
        OptionsControllerTest.click(main.getPreferenceScreen(), main.findPreference("downloadFolder"));
        Activity screen = main.getActivity();
        // The folder preference starts a picker for a result with the PICK_FOLDER action; replying
        // with RESULT_OK and a "resultFilePath" extra completes the pick.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileListActivity.PICK_FOLDER, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("resultFilePath", folder));

        assertEquals(folder, Options.DARFMDownloadFolder);
        // The first feed's path must start with the picked folder at once, while the articles are
        // moved in the background, so every article path is polled for up to 5 s.
        assertTrue(FeedDAO.getFeeds(host.app).get(0).getPath().startsWith(folder));
        host.runUntil(() -> ArticleDao.getArticles(host.app, null).stream().allMatch(a -> a.getAbsolutePath().startsWith(folder)), 5000);
    }

    @Test
    public void theHeadsetHotkeysAndShakeScreensKeepWhatIsChosen() throws Exception {
        // ensureLoaded comes first so Options holds the stored values before they are read and
        // toggled below.
        OptionsStore.ensureLoaded();
        PreferenceFragment headset = open(2);
        CheckBoxPreference resume = (CheckBoxPreference) headset.findPreference("headsetPlugResume");
        boolean before = Options.headsetPlugResume;
        OptionsControllerTest.click(headset.getPreferenceScreen(), resume);
        assertEquals(!before, Options.headsetPlugResume);
        // The headset buttons entry opens settings screen type 3; -1 is only the default for a
        // missing extra.
        OptionsControllerTest.click(headset.getPreferenceScreen(), headset.findPreference("setupHeadsetButtons"));
        assertEquals(3, shadowOf(headset.getActivity()).getNextStartedActivity().getIntExtra("settings_type", -1));

        PreferenceFragment hotkeys = open(3);
        ListPreference tripleNext = (ListPreference) hotkeys.findPreference("keyBluetoothNextTriple");
        // The change listener is called directly with "ActionStop", as a choice from the list
        // would be, and the stored value under "actionStop" must then equal Options.actionStop.
        tripleNext.getOnPreferenceChangeListener().onPreferenceChange(tripleNext, "ActionStop");
        assertEquals(Options.actionStop, OptionsControllerTest.savedValue("actionStop", Options.actionStop));
        // After a reload from storage, a triple press of the Bluetooth next key must resolve to
        // the ActionStop action class.
        OptionsStore.loadSettings();
        assertEquals(ActionContainer.ActionStop.class, ActionProcessor.findKeyAction(KeyActions.KeyAction.keyBluetoothNext, "Triple"));

        PreferenceFragment shake = open(4);
        boolean shaking = Options.shakeEnabled;
        OptionsControllerTest.click(shake.getPreferenceScreen(), shake.findPreference("activateShake"));
        assertEquals(!shaking, Options.shakeEnabled);
    }
}
